// MainActivity's native methods: the photo's background/foreground split and its filters.
// Every Mat is 8-bit BGR, as Highgui.imread gives it; each jlong is a Java Mat's nativeObj.
#include <jni.h>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

using namespace cv;

// foreground = the image where mask is set, black elsewhere; background = the rest.
static void splitByMask(const Mat& image, const Mat& mask, Mat& foreground, Mat& background) {
    foreground = Mat::zeros(image.size(), image.type());
    background = Mat::zeros(image.size(), image.type());
    image.copyTo(foreground, mask);
    image.copyTo(background, ~mask);
}

extern "C" {

JNIEXPORT void JNICALL Java_com_quabenex_blurbackground_MainActivity_removeBackground(JNIEnv*, jobject,
        jlong image, jlong background, jlong foreground) {
    Mat& img = *(Mat*) image;
    Mat mask, bgdModel, fgdModel;
    Rect rect(img.cols / 10, img.rows / 10, img.cols - 2 * (img.cols / 10), img.rows - 2 * (img.rows / 10));
    grabCut(img, mask, rect, bgdModel, fgdModel, 5, GC_INIT_WITH_RECT);
    splitByMask(img, (mask == GC_FGD) | (mask == GC_PR_FGD), *(Mat*) foreground, *(Mat*) background);
}

JNIEXPORT void JNICALL Java_com_quabenex_blurbackground_MainActivity_fitContourToForeground(JNIEnv*, jobject,
        jlong image, jlong bwImage, jlong foreground, jlong background) {
    Mat gray;
    cvtColor(*(Mat*) bwImage, gray, COLOR_BGR2GRAY);
    std::vector<std::vector<Point> > contours;
    findContours(gray, contours, RETR_EXTERNAL, CHAIN_APPROX_SIMPLE);
    Mat mask = Mat::zeros(gray.size(), CV_8UC1);
    drawContours(mask, contours, -1, Scalar(255), FILLED);
    splitByMask(*(Mat*) image, mask, *(Mat*) foreground, *(Mat*) background);
}

// mode 0: the background becomes its Canny edges; mode 1: it is Gaussian-blurred. The
// foreground's pixels are laid over it, and dst is RGB.
JNIEXPORT void JNICALL Java_com_quabenex_blurbackground_MainActivity_applyFilter(JNIEnv*, jobject,
        jlong background, jlong foreground, jlong dst, jint mode) {
    Mat& bg = *(Mat*) background;
    Mat& fg = *(Mat*) foreground;
    Mat filtered;
    if (mode == 0) {
        Mat gray, edges;
        cvtColor(bg, gray, COLOR_BGR2GRAY);
        Canny(gray, edges, 50, 150);
        cvtColor(edges, filtered, COLOR_GRAY2BGR);
    } else {
        GaussianBlur(bg, filtered, Size(15, 15), 0);
    }
    Mat black;
    inRange(fg, Scalar::all(0), Scalar::all(0), black);
    fg.copyTo(filtered, ~black);
    cvtColor(filtered, *(Mat*) dst, COLOR_BGR2RGB);
}

JNIEXPORT void JNICALL Java_com_quabenex_blurbackground_MainActivity_convertToRGB(JNIEnv*, jobject,
        jlong src, jlong dst) {
    cvtColor(*(Mat*) src, *(Mat*) dst, COLOR_BGR2RGB);
}

}
