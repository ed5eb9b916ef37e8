/*
 * Stand-in for the terminal maker's native library libjbigconvert, built on Debian's JBIG-KIT (libjbig).
 * It implements com.newland.pos.sdk.util.JBigConvert.convert(String strInFile, String strOutFile):
 * reads a BMP (1-bit through its palette, or 24-bit by a luminance threshold; rows bottom-up and padded
 * to 4 bytes, a negative height means top-down) and writes its ISO/IEC 11544 BIE (one plane, black = 1).
 * An input that is missing, unreadable or not such a BMP writes no output file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <jbig.h>

static uint32_t le(const unsigned char *p, int n)
{
	uint32_t v = 0;
	while (n--)
		v = v << 8 | p[n];
	return v;
}

static void write_out(unsigned char *start, size_t len, void *file)
{
	fwrite(start, 1, len, file);
}

static void bmp_to_bie(const unsigned char *b, long size, const char *out_path)
{
	if (size < 54 || b[0] != 'B' || b[1] != 'M')
		return;
	long w = (int32_t) le(b + 18, 4), h = (int32_t) le(b + 22, 4);
	int bpp = le(b + 28, 2), top_down = h < 0;
	unsigned long off = le(b + 10, 4), stride;
	const unsigned char *pal = b + 14 + le(b + 14, 4);   /* 1-bit: two BGRA entries after the info header */
	if (top_down)
		h = -h;
	stride = (w * bpp + 31) / 32 * 4;
	if (w <= 0 || h == 0 || (bpp != 1 && bpp != 24) || off + stride * h > (unsigned long) size
			|| (bpp == 1 && pal + 8 > b + size))
		return;

	unsigned long jw = (w + 7) / 8;
	unsigned char *img = calloc(jw, h);
	for (long y = 0; y < h; y++) {
		const unsigned char *row = b + off + stride * (top_down ? y : h - 1 - y);
		for (long x = 0; x < w; x++) {
			const unsigned char *c = bpp == 1 ? pal + 4 * (row[x / 8] >> (7 - x % 8) & 1) : row + 3 * x;
			if (c[2] * 299 + c[1] * 587 + c[0] * 114 < 128000)   /* luminance of B,G,R below 128: black */
				img[y * jw + x / 8] |= 0x80 >> (x % 8);
		}
	}

	FILE *o = fopen(out_path, "wb");
	if (o) {
		struct jbg_enc_state s;
		jbg_enc_init(&s, w, h, 1, &img, write_out, o);
		jbg_enc_out(&s);
		jbg_enc_free(&s);
		fclose(o);
	}
	free(img);
}

JNIEXPORT void JNICALL Java_com_newland_pos_sdk_util_JBigConvert_convert(JNIEnv *env, jclass cls,
		jstring strInFile, jstring strOutFile)
{
	const char *in = (*env)->GetStringUTFChars(env, strInFile, NULL);
	const char *out = (*env)->GetStringUTFChars(env, strOutFile, NULL);
	FILE *f = fopen(in, "rb");
	if (f) {
		unsigned char *b = NULL;
		long size = -1;
		if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) > 0 && (b = malloc(size)) != NULL) {
			rewind(f);
			if (fread(b, 1, size, f) == (size_t) size)
				bmp_to_bie(b, size, out);
		}
		free(b);
		fclose(f);
	}
	(*env)->ReleaseStringUTFChars(env, strInFile, in);
	(*env)->ReleaseStringUTFChars(env, strOutFile, out);
}
