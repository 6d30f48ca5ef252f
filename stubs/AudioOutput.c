/* Stand-in for the device's audio output: a silent clock that hands on one buffer's time per buffer. */
#include <pthread.h>
#include <unistd.h>

static pthread_t thread;
static volatile int running;
static long period;
static void (*render)(double ms);

static void *tick(void *unused) {
    while (running) { usleep(period); if (running) render(period / 1000.0); }
    return 0;
}

void output_stop(void) {
    if (running) { running = 0; pthread_join(thread, 0); }
}

void output_start(int samplerate, int buffersize, void (*callback)(double ms)) {
    output_stop();
    period = buffersize * 1000000L / samplerate;
    render = callback;
    running = 1;
    pthread_create(&thread, 0, tick, 0);
}
