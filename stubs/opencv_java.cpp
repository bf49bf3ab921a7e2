// Replacement for OpenCV 2.4's native library libopencv_java.so: no served build of it loads on
// Arm, so this holds only the natives of the 2.4 Java classes (org.openpnp:opencv) that the app
// reaches, each handing on to Debian's OpenCV. The app's own native code uses the same OpenCV,
// so a Java Mat's nativeObj is a cv::Mat* that both sides share.
#include <jni.h>
#include <string>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/imgcodecs.hpp>

using cv::Mat;

extern "C" {

JNIEXPORT jlong JNICALL Java_org_opencv_core_Mat_n_1Mat__(JNIEnv*, jclass) {
    return (jlong) new Mat();
}

JNIEXPORT jlong JNICALL Java_org_opencv_core_Mat_n_1clone(JNIEnv*, jclass, jlong self) {
    return (jlong) new Mat(((Mat*) self)->clone());
}

JNIEXPORT jlong JNICALL Java_org_opencv_core_Mat_n_1setTo__JDDDD(JNIEnv*, jclass, jlong self,
        jdouble v0, jdouble v1, jdouble v2, jdouble v3) {
    return (jlong) new Mat(((Mat*) self)->setTo(cv::Scalar(v0, v1, v2, v3)));
}

JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1rows(JNIEnv*, jclass, jlong self) {
    return ((Mat*) self)->rows;
}

JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1cols(JNIEnv*, jclass, jlong self) {
    return ((Mat*) self)->cols;
}

JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1channels(JNIEnv*, jclass, jlong self) {
    return ((Mat*) self)->channels();
}

JNIEXPORT jlong JNICALL Java_org_opencv_core_Mat_n_1total(JNIEnv*, jclass, jlong self) {
    return ((Mat*) self)->total();
}

JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1type(JNIEnv*, jclass, jlong self) {
    return ((Mat*) self)->type();
}

// Copies up to count bytes, row by row from (row, col), into buf; returns the bytes copied.
JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_nGetB(JNIEnv* env, jclass, jlong self,
        jint row, jint col, jint count, jbyteArray buf) {
    Mat* me = (Mat*) self;
    if (me->empty() || row < 0 || row >= me->rows || col < 0 || col >= me->cols) return 0;
    jbyte* out = env->GetByteArrayElements(buf, 0);
    size_t done = 0;
    for (int r = row; r < me->rows && done < (size_t) count; r++) {
        size_t start = r == row ? col * me->elemSize() : 0;
        size_t n = std::min(me->cols * me->elemSize() - start, (size_t) count - done);
        memcpy(out + done, me->ptr(r) + start, n);
        done += n;
    }
    env->ReleaseByteArrayElements(buf, out, 0);
    return (jint) done;
}

JNIEXPORT void JNICALL Java_org_opencv_core_Mat_n_1delete(JNIEnv*, jclass, jlong self) {
    delete (Mat*) self;
}

JNIEXPORT void JNICALL Java_org_opencv_core_Core_line_10(JNIEnv*, jclass, jlong img,
        jdouble x1, jdouble y1, jdouble x2, jdouble y2,
        jdouble v0, jdouble v1, jdouble v2, jdouble v3, jint thickness, jint lineType, jint shift) {
    cv::line(*(Mat*) img, cv::Point((int) x1, (int) y1), cv::Point((int) x2, (int) y2),
            cv::Scalar(v0, v1, v2, v3), thickness, lineType, shift);
}

JNIEXPORT jlong JNICALL Java_org_opencv_highgui_Highgui_imread_11(JNIEnv* env, jclass, jstring name) {
    const char* path = env->GetStringUTFChars(name, 0);
    Mat* image = new Mat(cv::imread(path));
    env->ReleaseStringUTFChars(name, path);
    return (jlong) image;
}

}
