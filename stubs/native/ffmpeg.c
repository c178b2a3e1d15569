/*
 * Stand-in for libffmpeg, the decoding library under libFilePlayer, which is not in this project.
 * It reads the recordings as the app writes them, an H.264 stream of NAL units each after a
 * 00 00 01 start code, and finds their pictures; it decodes no pixels. A capture is written as
 * a plain grey picture (BMP, which Android's decoder reads whatever the file's name).
 */
#include <stdio.h>
#include <stdlib.h>
#include "ffmpeg.h"

/*
 * Finds each coded picture: a slice NAL unit (type 5 IDR, type 1 other) whose first_mb_in_slice
 * is 0 (the first bit of the slice header set). Stores one kind per picture in *kinds (1 I, 2 P)
 * and returns how many, or -1 when the file can't be opened.
 */
int ff_index_pictures(const char *path, unsigned char **kinds)
{
	FILE *f = fopen(path, "rb");
	unsigned char *list = NULL, *grown;
	int count = 0, size = 0, zeros = 0, state = 0, kind = 0, c;

	*kinds = NULL;
	if (f == NULL)
		return -1;
	while ((c = getc(f)) != EOF) {
		if (state == 2 && (c & 0x80)) {
			if (count == size) {
				size = size ? size * 2 : 256;
				grown = realloc(list, size);
				if (grown == NULL)
					break;
				list = grown;
			}
			list[count++] = kind;
		}
		if (state == 1 && ((c & 0x1f) == 1 || (c & 0x1f) == 5)) {
			kind = (c & 0x1f) == 5 ? 1 : 2;
			state = 2;
		} else {
			state = (zeros >= 2 && c == 1) ? 1 : 0;
		}
		zeros = c == 0 ? zeros + 1 : 0;
	}
	fclose(f);
	*kinds = list;
	return count;
}

static void put32(unsigned char *p, unsigned int v)
{
	p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

/* Writes a grey 24-bit BMP; 0 when written, -1 when the file can't be written. */
int ff_write_picture(const char *path, int width, int height)
{
	unsigned char head[54] = { 'B', 'M' };
	int stride = (width * 3 + 3) & ~3, y, ok;
	unsigned char *row;
	FILE *f = fopen(path, "wb");

	if (f == NULL)
		return -1;
	row = calloc(stride, 1);
	if (row == NULL) {
		fclose(f);
		return -1;
	}
	for (y = 0; y < width * 3; y++)
		row[y] = 0x80;
	put32(head + 2, 54 + stride * height);
	put32(head + 10, 54);
	put32(head + 14, 40);
	put32(head + 18, width);
	put32(head + 22, height);
	head[26] = 1;
	head[28] = 24;
	put32(head + 34, stride * height);
	ok = fwrite(head, 1, 54, f) == 54;
	for (y = 0; y < height && ok; y++)
		ok = fwrite(row, 1, stride, f) == (size_t) stride;
	free(row);
	return fclose(f) == 0 && ok ? 0 : -1;
}
