// JNI side of com.example.soundtouchdemo.JNISoundTouch over Debian's SoundTouch library.
// The Java class holds no handle, so each Java object is matched to a SoundTouch object of its
// own through a weak global reference. Samples are 16-bit in Java and float in SoundTouch.
#include <jni.h>
#include <soundtouch/SoundTouch.h>
#include <exception>
#include <vector>

using soundtouch::SoundTouch;

namespace {

struct Entry {
    jweak owner;
    SoundTouch *st;
};

std::vector<Entry> entries;

// The SoundTouch object of this Java object; made on first use. Entries of collected objects
// are freed on the way.
SoundTouch *touchOf(JNIEnv *env, jobject self) {
    SoundTouch *found = nullptr;
    for (size_t i = 0; i < entries.size();) {
        if (env->IsSameObject(entries[i].owner, nullptr)) {
            env->DeleteWeakGlobalRef(entries[i].owner);
            delete entries[i].st;
            entries.erase(entries.begin() + i);
            continue;
        }
        if (env->IsSameObject(entries[i].owner, self)) {
            found = entries[i].st;
        }
        i++;
    }
    if (found == nullptr) {
        found = new SoundTouch();
        entries.push_back(Entry{env->NewWeakGlobalRef(self), found});
    }
    return found;
}

void rethrow(JNIEnv *env, const char *what) {
    env->ThrowNew(env->FindClass("java/lang/RuntimeException"), what);
}

}  // namespace

#define GUARD(body)                          \
    try {                                    \
        body;                                \
    } catch (const std::exception &e) {      \
        rethrow(env, e.what());              \
    } catch (...) {                          \
        rethrow(env, "SoundTouch failed");   \
    }

extern "C" {

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setTempoChange(
        JNIEnv *env, jobject self, jfloat newTempo) {
    GUARD(touchOf(env, self)->setTempoChange(newTempo))
}

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setPitchSemiTones(
        JNIEnv *env, jobject self, jint newPitch) {
    GUARD(touchOf(env, self)->setPitchSemiTones((int) newPitch))
}

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setRateChange(
        JNIEnv *env, jobject self, jfloat newRate) {
    GUARD(touchOf(env, self)->setRateChange(newRate))
}

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setSampleRate(
        JNIEnv *env, jobject self, jint sampleRate) {
    GUARD(touchOf(env, self)->setSampleRate((unsigned) sampleRate))
}

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setChannels(
        JNIEnv *env, jobject self, jint channelCount) {
    GUARD(touchOf(env, self)->setChannels((unsigned) channelCount))
}

// numSamples counts frames, as SoundTouch does.
JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_putSamples(
        JNIEnv *env, jobject self, jshortArray samples, jint numSamples) {
    GUARD({
        SoundTouch *st = touchOf(env, self);
        jsize channels = st->numChannels() > 0 ? (jsize) st->numChannels() : 1;
        jsize length = env->GetArrayLength(samples);
        jsize count = numSamples * channels;
        if (count > length) count = length;
        std::vector<jshort> in(count);
        env->GetShortArrayRegion(samples, 0, count, in.data());
        std::vector<float> buffer(in.begin(), in.end());
        for (float &sample : buffer) sample /= 32768.0f;
        st->putSamples(buffer.data(), count / channels);
    })
}

// What is ready, as 16-bit samples clamped to their range; an empty array when nothing is.
JNIEXPORT jshortArray JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_receiveSamples(
        JNIEnv *env, jobject self) {
    GUARD({
        SoundTouch *st = touchOf(env, self);
        unsigned channels = st->numChannels() > 0 ? st->numChannels() : 1;
        std::vector<float> buffer(4096 * channels);
        unsigned frames = st->receiveSamples(buffer.data(), 4096);
        std::vector<jshort> out(frames * channels);
        for (size_t i = 0; i < out.size(); i++) {
            float v = buffer[i] * 32768.0f;
            out[i] = (jshort) (v > 32767.0f ? 32767.0f : (v < -32768.0f ? -32768.0f : v));
        }
        jshortArray result = env->NewShortArray((jsize) out.size());
        env->SetShortArrayRegion(result, 0, (jsize) out.size(), out.data());
        return result;
    })
    return nullptr;  // only with the exception pending
}

}  // extern "C"
