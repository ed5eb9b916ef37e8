/*
 * Stand-in for the terminal maker's native library libjbigconvert, built on Debian's JBIG-KIT (libjbig).
 * It implements com.newland.pos.sdk.util.JBigConvert.convert(String strInFile, String strOutFile):
 * reads a 1-bit BMP (black and white through its palette; rows bottom-up and padded to 4 bytes, a
 * negative height means top-down) and writes its ISO/IEC 11544 BIE (one plane, black = 1).
 * A null path, an input that is missing, unreadable or not such a BMP, or an output that can't be
 * written throws com.newland.pos.sdk.util.JBigConvertException; a bad input writes no output file.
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

/* NULL when done, else what went wrong. */
static const char *bmp_to_bie(const unsigned char *b, long size, const char *out_path)
{
	if (size < 54 || b[0] != 'B' || b[1] != 'M')
		return "input is not a BMP file";
	long w = (int32_t) le(b + 18, 4), h = (int32_t) le(b + 22, 4);
	int top_down = h < 0;
	unsigned long off = le(b + 10, 4), stride;
	const unsigned char *pal = b + 14 + le(b + 14, 4);   /* two BGRA entries after the info header */
	if (top_down)
		h = -h;
	stride = (w + 31) / 32 * 4;
	if (w <= 0 || h == 0 || le(b + 28, 2) != 1 || off + stride * h > (unsigned long) size || pal + 8 > b + size)
		return "input is not a 1-bit BMP";

	unsigned long jw = (w + 7) / 8;
	unsigned char *img = calloc(jw, h);
	for (long y = 0; y < h; y++) {
		const unsigned char *row = b + off + stride * (top_down ? y : h - 1 - y);
		for (long x = 0; x < w; x++) {
			const unsigned char *c = pal + 4 * (row[x / 8] >> (7 - x % 8) & 1);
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
	}
	free(img);
	return !o ? "cannot open the output file" : fclose(o) ? "cannot write the output file" : NULL;
}

JNIEXPORT void JNICALL Java_com_newland_pos_sdk_util_JBigConvert_convert(JNIEnv *env, jclass cls,
		jstring strInFile, jstring strOutFile)
{
	const char *err = "null file path";
	if (strInFile && strOutFile) {
		const char *in = (*env)->GetStringUTFChars(env, strInFile, NULL);
		const char *out = (*env)->GetStringUTFChars(env, strOutFile, NULL);
		FILE *f = fopen(in, "rb");
		err = "cannot read the input file";
		if (f) {
			unsigned char *b = NULL;
			long size = -1;
			if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) > 0 && (b = malloc(size)) != NULL) {
				rewind(f);
				if (fread(b, 1, size, f) == (size_t) size)
					err = bmp_to_bie(b, size, out);
			}
			free(b);
			fclose(f);
		}
		(*env)->ReleaseStringUTFChars(env, strInFile, in);
		(*env)->ReleaseStringUTFChars(env, strOutFile, out);
	}
	if (err)
		(*env)->ThrowNew(env, (*env)->FindClass(env, "com/newland/pos/sdk/util/JBigConvertException"), err);
}
