package br.com.dranomex.newland.newlandservice.systemstatistics;

interface USystemStatistics {
    long getPrintedPixels();
}
