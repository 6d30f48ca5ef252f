/* MusicPlay's native half: music and sound effects on the audio output. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <sndfile.h>
#include <curl/curl.h>

#define F(type, name, ...) JNIEXPORT type JNICALL Java_com_tormenex_superpowered_MusicPlay_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define LOCKED(...) { pthread_mutex_lock(&lock); __VA_ARGS__; pthread_mutex_unlock(&lock); }
#define UTF(string, ...) { const char *chars = (*env)->GetStringUTFChars(env, string, 0); __VA_ARGS__; (*env)->ReleaseStringUTFChars(env, string, chars); }

void output_start(int samplerate, int buffersize, void (*render)(double ms));
void output_stop(void);

static double position, length, speed = 1;
static float volume = 1;
static int playing, looping, loadResult = -1, samplerate, buffersize, downloadStrategy;
static char streamFile[4200];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *vm;
static jclass musicPlay;

static void event(JNIEnv *env, int id) {
    (*env)->CallStaticVoidMethod(env, musicPlay, (*env)->GetStaticMethodID(env, musicPlay, "onSuperpoweredPlayCallBack", "(I)V"), id);
}

static double fileLength(const char *path) {
    SF_INFO info = {0};
    SNDFILE *file = sf_open(path, SFM_READ, &info);
    if (file) sf_close(file);
    return file ? info.frames * 1000.0 / info.samplerate : -1;
}

static void render(double ms) {
    int ended = 0;
    LOCKED(
        if (playing && (position += ms * speed) >= length) {
            if (looping) position = fmod(position, length);
            else { position = length; playing = 0; ended = 1; }
        })
    JNIEnv *env;
    if (ended && !(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, 0)) {
        event(env, 2);
        (*vm)->DetachCurrentThread(vm);
    }
}

static void load(JNIEnv *env, const char *path, jboolean play, jboolean loop) {
    double ms = fileLength(path);
    LOCKED(length = ms; position = 0; playing = length >= 0 && play; looping = loop; loadResult = length < 0)
    event(env, loadResult);
}

F(void, StartAudio, jint rate, jint size) {
    (*env)->GetJavaVM(env, &vm);
    if (!musicPlay) musicPlay = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, self));
    output_start(samplerate = rate, buffersize = size, render);
}

F(void, SetTempFolder, jstring path) UTF(path, snprintf(streamFile, sizeof streamFile, "%s/stream", chars))
F(void, SetDownloadStrategy, jint value) { downloadStrategy = value; }
F(void, Open, jstring path, jboolean play, jboolean loop) UTF(path, load(env, chars, play, loop))

F(void, OpenHLS, jstring url, jboolean play, jboolean loop) {
    FILE *out = fopen(streamFile, "wb");
    CURL *curl = curl_easy_init();
    UTF(url, curl_easy_setopt(curl, CURLOPT_URL, chars))
    curl_easy_setopt(curl, CURLOPT_WRITEDATA, out);
    curl_easy_setopt(curl, CURLOPT_FAILONERROR, 1L);
    int failed = !out || curl_easy_perform(curl);
    curl_easy_cleanup(curl);
    if (out) fclose(out);
    load(env, failed ? "" : streamFile, play, loop);
}

/* An effect is played by reading it: the output makes no sound. */
F(void, OpenSFX, jstring path) UTF(path, if (fileLength(chars) < 0) fprintf(stderr, "OpenSFX: cannot read %s\n", chars))

F(void, Play) LOCKED(playing = loadResult == 0)
F(void, Pause) LOCKED(playing = 0)
F(void, PlayPause) LOCKED(playing = !playing && loadResult == 0)
F(void, SetSpeed, jdouble value) LOCKED(speed = value)
F(void, SetVolume, jfloat value) { volume = value; }
F(void, SetPosition, jdouble ms, jboolean resetPlay, jboolean delayExecute) LOCKED(
    position = fmax(0, fmin(ms, length)); if (resetPlay) playing = 0)
F(jfloat, GetPosition) { return position; }
F(jint, LoadMusicResult) { return loadResult; }
F(jboolean, IsPlaying) { return playing; }
F(void, onBackground) { output_stop(); }
F(void, onForeground) { output_start(samplerate, buffersize, render); }
F(void, Cleanup) LOCKED(position = length = playing = 0; loadResult = -1)
