/* What libffmpeg's stand-in (ffmpeg.c) gives the file player. */
#ifndef FFMPEG_STANDIN_H
#define FFMPEG_STANDIN_H

/* Indexes the pictures of an H.264 stream; see ffmpeg.c. */
int ff_index_pictures(const char *path, unsigned char **kinds);

/* Writes a plain picture (BMP) of width x height; see ffmpeg.c. */
int ff_write_picture(const char *path, int width, int height);

#endif
