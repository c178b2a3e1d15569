/*
 * Stand-in for libFilePlayer, the native side of FilePlayer, which is not in this project.
 * A handle (1..MAX_FILES, 0 never) is an open recording: libffmpeg's list of its pictures.
 * Playing runs on its own thread, FPS pictures a second of file time (twice as fast at speed 2,
 * half at -2), and calls FilePlayer.FileDisplayOneFrame with the total seconds (type 1), each
 * picture's position in seconds (type 2) and the end (type 3). No pixels are handed over: the
 * stand-in decodes none, so FilePlayer's mPixels stays as it is. The recordings hold no sound,
 * so mute is only kept. Calls on a handle that is not open return -1.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "ffmpeg.h"

#define FPS 15
#define MAX_FILES 16
#define CAPTURE_WIDTH 320
#define CAPTURE_HEIGHT 240

typedef struct {
	int used, playing, stop, pause, speed, mute, pos, count;
	unsigned char *kinds;
	jobject player;
	pthread_t thread;
	pthread_cond_t wake;
} Play;

static Play plays[MAX_FILES + 1];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	vm = jvm;
	return JNI_VERSION_1_6;
}

/* The open play of a handle, NULL when there is none; called with lock held. */
static Play *get(jint handle)
{
	if (handle < 1 || handle > MAX_FILES || !plays[handle].used)
		return NULL;
	return &plays[handle];
}

static void show(JNIEnv *env, Play *p, jmethodID method, int frameType, int type, int value)
{
	(*env)->CallVoidMethod(env, p->player, method, 0, frameType, 0, 0, 0, 0, type, value);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void *play_thread(void *arg)
{
	Play *p = arg;
	JNIEnv *env;
	jclass cls;
	jmethodID method;
	struct timespec until;
	int kind, at, ended;
	long step;

	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	cls = (*env)->GetObjectClass(env, p->player);
	method = (*env)->GetMethodID(env, cls, "FileDisplayOneFrame", "(IIIIIIII)V");
	show(env, p, method, 0, 1, p->count / FPS);

	pthread_mutex_lock(&lock);
	while (!p->stop && p->pos < p->count) {
		if (p->pause) {
			pthread_cond_wait(&p->wake, &lock);
			continue;
		}
		kind = p->kinds[p->pos];
		at = p->pos / FPS;
		p->pos++;
		pthread_mutex_unlock(&lock);
		show(env, p, method, kind, 2, at);
		pthread_mutex_lock(&lock);

		step = 1000000000L / FPS;
		step = p->speed > 0 ? step / p->speed : step * -p->speed;
		clock_gettime(CLOCK_REALTIME, &until);
		until.tv_nsec += step;
		until.tv_sec += until.tv_nsec / 1000000000L;
		until.tv_nsec %= 1000000000L;
		if (!p->stop)
			pthread_cond_timedwait(&p->wake, &lock, &until);
	}
	ended = !p->stop;
	pthread_mutex_unlock(&lock);

	if (ended)
		show(env, p, method, 0, 3, 0);
	(*env)->DeleteLocalRef(env, cls);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* The file's path comes as its bytes; 0 when it can't be read or holds no picture. */
JNIEXPORT jint JNICALL Java_com_valmefen_ipcmate_smartv_FilePlayer_AVOpenFileDecoder(JNIEnv *env, jobject thiz, jbyteArray info)
{
	jsize len = (*env)->GetArrayLength(env, info);
	char *path = malloc(len + 1);
	unsigned char *kinds;
	int count, handle = 0, i;

	if (path == NULL)
		return 0;
	(*env)->GetByteArrayRegion(env, info, 0, len, (jbyte *) path);
	path[len] = 0;
	count = ff_index_pictures(path, &kinds);
	free(path);
	if (count <= 0) {
		free(kinds);
		return 0;
	}

	pthread_mutex_lock(&lock);
	for (i = 1; i <= MAX_FILES && handle == 0; i++) {
		if (!plays[i].used) {
			handle = i;
			memset(&plays[i], 0, sizeof(Play));
			plays[i].used = 1;
			plays[i].speed = 1;
			plays[i].count = count;
			plays[i].kinds = kinds;
			plays[i].player = (*env)->NewGlobalRef(env, thiz);
			pthread_cond_init(&plays[i].wake, NULL);
		}
	}
	pthread_mutex_unlock(&lock);
	if (handle == 0)
		free(kinds);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_valmefen_ipcmate_smartv_FilePlayer_AVStartFilePlay(JNIEnv *env, jobject thiz, jint handle)
{
	Play *p;
	int ret = -1;

	pthread_mutex_lock(&lock);
	p = get(handle);
	if (p != NULL && !p->playing) {
		p->stop = 0;
		p->pos = 0;
		if (pthread_create(&p->thread, NULL, play_thread, p) == 0) {
			p->playing = 1;
			ret = 0;
		}
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

/* Ends the play thread and waits for it; called with lock held, returns with it held. */
static void stop_play(Play *p)
{
	if (!p->playing)
		return;
	p->stop = 1;
	pthread_cond_signal(&p->wake);
	pthread_mutex_unlock(&lock);
	pthread_join(p->thread, NULL);
	pthread_mutex_lock(&lock);
	p->playing = 0;
}

JNIEXPORT jint JNICALL Java_com_valmefen_ipcmate_smartv_FilePlayer_AVStopFilePlay(JNIEnv *env, jobject thiz, jint handle)
{
	Play *p;

	pthread_mutex_lock(&lock);
	p = get(handle);
	if (p != NULL)
		stop_play(p);
	pthread_mutex_unlock(&lock);
	return p != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_valmefen_ipcmate_smartv_FilePlayer_AVCloseFileDecoder(JNIEnv *env, jobject thiz, jint handle)
{
	Play *p;

	pthread_mutex_lock(&lock);
	p = get(handle);
	if (p != NULL) {
		stop_play(p);
		(*env)->DeleteGlobalRef(env, p->player);
		pthread_cond_destroy(&p->wake);
		free(p->kinds);
		p->used = 0;
	}
	pthread_mutex_unlock(&lock);
	return p != NULL ? 0 : -1;
}

/* Locks and gives the open play of a handle, NULL when there is none. */
static Play *hold(jint handle)
{
	pthread_mutex_lock(&lock);
	return get(handle);
}

/* Wakes the play's thread to see its changed control and unlocks; -1 when there was no play. */
static jint release(Play *p)
{
	if (p != NULL)
		pthread_cond_signal(&p->wake);
	pthread_mutex_unlock(&lock);
	return p != NULL ? 0 : -1;
}

/* value 1 pauses, 0 resumes. */
JNIEXPORT jint JNICALL Java_com_valmefen_ipcmate_smartv_FilePlayer_AVFilePause(JNIEnv *env, jobject thiz, jint handle, jint value)
{
	Play *p = hold(handle);

	if (p != NULL)
		p->pause = value != 0;
	return release(p);
}

/* 1 normal, 2 twice as fast, -2 half as fast. */
JNIEXPORT jint JNICALL Java_com_valmefen_ipcmate_smartv_FilePlayer_AVFileSetSpeed(JNIEnv *env, jobject thiz, jint handle, jint speed)
{
	Play *p = hold(handle);

	if (p != NULL && speed != 0)
		p->speed = speed;
	return release(speed != 0 ? p : NULL);
}

JNIEXPORT jint JNICALL Java_com_valmefen_ipcmate_smartv_FilePlayer_AVFileSetMute(JNIEnv *env, jobject thiz, jint handle, jint mute)
{
	Play *p = hold(handle);

	if (p != NULL)
		p->mute = mute != 0;
	return release(p);
}

/* value is a percentage of the file. */
JNIEXPORT jint JNICALL Java_com_valmefen_ipcmate_smartv_FilePlayer_AVFileSeekPos(JNIEnv *env, jobject thiz, jint handle, jint value)
{
	Play *p = hold(handle);

	if (p != NULL && value >= 0 && value <= 100)
		p->pos = (int) ((long) value * p->count / 100);
	return release(value >= 0 && value <= 100 ? p : NULL);
}

JNIEXPORT jint JNICALL Java_com_valmefen_ipcmate_smartv_FilePlayer_AVFileCapture(JNIEnv *env, jobject thiz, jint handle, jstring path)
{
	const char *file;
	int ret = -1;

	Play *p = hold(handle);

	if (p != NULL) {
		file = (*env)->GetStringUTFChars(env, path, NULL);
		ret = ff_write_picture(file, CAPTURE_WIDTH, CAPTURE_HEIGHT);
		(*env)->ReleaseStringUTFChars(env, path, file);
	}
	pthread_mutex_unlock(&lock);
	return ret;
}
