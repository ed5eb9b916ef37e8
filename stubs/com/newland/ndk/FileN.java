package com.newland.ndk;

/** Stand-in for the terminal's native NDK file service: the app only holds it. */
public class FileN {
}
