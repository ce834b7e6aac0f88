// Stand-in for com.github.barteksc:android-pdf-viewer's util.FitPolicy.
package com.github.barteksc.pdfviewer.util

enum class FitPolicy {
    WIDTH, HEIGHT, BOTH
}
