/*
 * Stand-in for the native voice activity detector libvad2_yd_v4.so, which cannot be had; it
 * provides the JNI functions of com.iflytek.yd.vad.Vad.
 *
 * Plain energy detection on 16-bit little-endian mono PCM in frames of 10 ms: a frame whose mean
 * absolute amplitude is above SPEECH_LEVEL is speech. Audio is handed out from the first speech
 * frame on. The end point is reached after "speech tail" ms of silence following speech, or when
 * the input is ended after speech; "response timeout" ms of audio without speech, or speech
 * longer than "speech timeout" ms, is a timeout. Positions are in ms of audio. No speech features
 * are computed, so the feature calls return null.
 *
 * Status codes (see com.iflytek.yd.speech.vad.VadStatus): 0 audio ready, 8 end point,
 * 10 timeout, 11 nothing to fetch.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o libvad2_yd_v4.so vad2_yd_v4.c
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define VAD_OK 0
#define VAD_FINISH 8
#define VAD_TIMEOUT 10
#define VAD_BUFFER_EMPTY 11

#define PARAM_RESPONSE_TIMEOUT 0
#define PARAM_SPEECH_TAIL 1
#define PARAM_SPEECH_TIMEOUT 3
#define PARAM_VAD_ENABLE 4
#define PARAM_FEATURE_ENABLE 5
#define PARAM_EARLY_START 6
#define PARAM_APP_KEY 0x100
#define PARAM_COUNT 8

#define SPEECH_LEVEL 300
#define HANDLE 1

enum { WAITING, SPEAKING, ENDED, TIMED_OUT };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized = 0;
static int sample_rate = 16000;
static int params[PARAM_COUNT];
static int app_key_value = 0;

static int state = WAITING;
static long long samples_in = 0;     /* samples seen since reset */
static long long speech_start = -1;  /* sample of the first speech frame */
static long long speech_end = -1;    /* sample after the last speech frame */
static long long first_out = -1;     /* sample of the first audio handed out */
static long long silence_run = 0;    /* silent samples since the last speech frame */
static int volume = 0;

static unsigned char *pending = NULL; /* speech audio not yet fetched */
static size_t pending_len = 0;
static size_t pending_cap = 0;
static unsigned char *fetched = NULL; /* audio handed out by the last fetch */
static size_t fetched_len = 0;

static int ms(long long samples) {
    return samples < 0 ? -1 : (int) (samples * 1000 / sample_rate);
}

static long long samples_of(int millis) {
    return (long long) millis * sample_rate / 1000;
}

static void reset_state(void) {
    state = WAITING;
    samples_in = 0;
    speech_start = -1;
    speech_end = -1;
    first_out = -1;
    silence_run = 0;
    volume = 0;
    pending_len = 0;
    fetched_len = 0;
}

static void keep(const unsigned char *data, size_t len) {
    if (pending_len + len > pending_cap) {
        size_t cap = pending_cap ? pending_cap : 32000;
        while (cap < pending_len + len) {
            cap *= 2;
        }
        unsigned char *p = realloc(pending, cap);
        if (p == NULL) {
            return;
        }
        pending = p;
        pending_cap = cap;
    }
    memcpy(pending + pending_len, data, len);
    pending_len += len;
}

/* volume level 0..9, about 10 dB a step of the block's RMS */
static int level_of(long long sum_squares, long long count) {
    static const long long steps[] = { 3, 10, 32, 100, 316, 1000, 3162, 10000, 31623 };
    int level = 0;
    if (count == 0) {
        return 0;
    }
    long long mean_square = sum_squares / count;
    while (level < 9 && mean_square > steps[level] * steps[level]) {
        level++;
    }
    return level;
}

static void analyse(const unsigned char *data, int len) {
    int frame = sample_rate / 100;
    int samples = len / 2;
    long long sum_squares = 0;
    int i = 0;
    while (i < samples) {
        int n = samples - i < frame ? samples - i : frame;
        long long sum_abs = 0;
        for (int k = 0; k < n; k++) {
            int v = (short) (data[2 * (i + k)] | (data[2 * (i + k) + 1] << 8));
            sum_abs += v < 0 ? -v : v;
            sum_squares += (long long) v * v;
        }
        long long at = samples_in + i;
        int speech = params[PARAM_VAD_ENABLE] == 0 || sum_abs / n > SPEECH_LEVEL;
        if (state == WAITING && speech) {
            state = SPEAKING;
            speech_start = at;
            first_out = at;
        }
        if (state == SPEAKING) {
            keep(data + 2 * i, (size_t) n * 2);
            if (speech) {
                speech_end = at + n;
                silence_run = 0;
            } else {
                silence_run += n;
            }
            if (params[PARAM_VAD_ENABLE] != 0) {
                if (silence_run >= samples_of(params[PARAM_SPEECH_TAIL])) {
                    state = ENDED;
                } else if (at + n - speech_start >= samples_of(params[PARAM_SPEECH_TIMEOUT])) {
                    state = TIMED_OUT;
                }
            }
        } else if (state == WAITING && params[PARAM_RESPONSE_TIMEOUT] > 0
                && at + n >= samples_of(params[PARAM_RESPONSE_TIMEOUT])) {
            state = TIMED_OUT;
        }
        i += n;
    }
    samples_in += samples;
    volume = level_of(sum_squares, samples);
}

static jbyteArray to_array(JNIEnv *env, const unsigned char *data, size_t len) {
    if (len == 0) {
        return NULL;
    }
    jbyteArray a = (*env)->NewByteArray(env, (jsize) len);
    if (a != NULL) {
        (*env)->SetByteArrayRegion(env, a, 0, (jsize) len, (const jbyte *) data);
    }
    return a;
}

JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniInitialize(JNIEnv *env, jclass cls, jint rate) {
    pthread_mutex_lock(&lock);
    sample_rate = rate > 0 ? rate : 16000;
    memset(params, 0, sizeof(params));
    params[PARAM_RESPONSE_TIMEOUT] = 3000;
    params[PARAM_SPEECH_TAIL] = 1500;
    params[PARAM_SPEECH_TIMEOUT] = 30000;
    params[PARAM_VAD_ENABLE] = 1;
    reset_state();
    initialized = 1;
    pthread_mutex_unlock(&lock);
    return HANDLE;
}

JNIEXPORT void JNICALL Java_com_iflytek_yd_vad_Vad_JniUninitialize(JNIEnv *env, jclass cls, jint handle) {
    pthread_mutex_lock(&lock);
    initialized = 0;
    reset_state();
    free(pending);
    pending = NULL;
    pending_cap = 0;
    free(fetched);
    fetched = NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_iflytek_yd_vad_Vad_JniReset(JNIEnv *env, jclass cls, jint handle) {
    pthread_mutex_lock(&lock);
    reset_state();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniSetParam(JNIEnv *env, jclass cls, jint handle,
        jint id, jint value, jstring str) {
    int ret = 0;
    pthread_mutex_lock(&lock);
    if (!initialized || handle != HANDLE) {
        ret = -1;
    } else if (id == PARAM_APP_KEY) {
        app_key_value = value;
    } else if (id >= 0 && id < PARAM_COUNT) {
        params[id] = value;
    } else {
        ret = -1;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniGetParam(JNIEnv *env, jclass cls, jint id) {
    int value = -1;
    pthread_mutex_lock(&lock);
    if (id == PARAM_APP_KEY) {
        value = app_key_value;
    } else if (id >= 0 && id < PARAM_COUNT) {
        value = params[id];
    }
    pthread_mutex_unlock(&lock);
    return value;
}

JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniAppendData(JNIEnv *env, jclass cls, jint handle,
        jbyteArray data, jint size) {
    if (data == NULL || size <= 0) {
        return VAD_OK;
    }
    jsize len = (*env)->GetArrayLength(env, data);
    if (size > len) {
        size = len;
    }
    unsigned char *buf = malloc((size_t) size);
    if (buf == NULL) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) buf);
    pthread_mutex_lock(&lock);
    int ret = -1;
    if (initialized && handle == HANDLE) {
        if (state == WAITING || state == SPEAKING) {
            analyse(buf, size);
        }
        ret = VAD_OK;
    }
    pthread_mutex_unlock(&lock);
    free(buf);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniEndAudioData(JNIEnv *env, jclass cls, jint handle) {
    pthread_mutex_lock(&lock);
    if (state == SPEAKING) {
        state = ENDED;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Moves the pending audio out for JniGetWavData and tells the state. */
JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniFixFetchData(JNIEnv *env, jclass cls, jint handle) {
    int status;
    pthread_mutex_lock(&lock);
    free(fetched);
    fetched = NULL;
    fetched_len = 0;
    if (pending_len > 0) {
        fetched = malloc(pending_len);
        if (fetched != NULL) {
            memcpy(fetched, pending, pending_len);
            fetched_len = pending_len;
        }
        pending_len = 0;
    }
    if (state == TIMED_OUT) {
        status = VAD_TIMEOUT;
    } else if (state == ENDED) {
        status = VAD_FINISH;
    } else if (fetched_len == 0) {
        status = VAD_BUFFER_EMPTY;
    } else {
        status = VAD_OK;
    }
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT jbyteArray JNICALL Java_com_iflytek_yd_vad_Vad_JniGetWavData(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jbyteArray a = to_array(env, fetched, fetched_len);
    pthread_mutex_unlock(&lock);
    return a;
}

JNIEXPORT jbyteArray JNICALL Java_com_iflytek_yd_vad_Vad_JniGetFeatureData(JNIEnv *env, jclass cls) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_iflytek_yd_vad_Vad_JniGetCmpFeatureData(JNIEnv *env, jclass cls) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniGetLastSpeechPosStart(JNIEnv *env, jclass cls, jint handle) {
    pthread_mutex_lock(&lock);
    int v = ms(speech_start);
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniGetLastSpeechPosEnd(JNIEnv *env, jclass cls, jint handle) {
    pthread_mutex_lock(&lock);
    int v = ms(speech_end);
    pthread_mutex_unlock(&lock);
    return v;
}

/* 0: no break at either end of the speech */
JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniGetLastSpeechQuality(JNIEnv *env, jclass cls, jint handle) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniGetLastSpeechFirstOut(JNIEnv *env, jclass cls, jint handle) {
    pthread_mutex_lock(&lock);
    int v = ms(first_out);
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jint JNICALL Java_com_iflytek_yd_vad_Vad_JniCalcVolum(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int v = volume;
    pthread_mutex_unlock(&lock);
    return v;
}
