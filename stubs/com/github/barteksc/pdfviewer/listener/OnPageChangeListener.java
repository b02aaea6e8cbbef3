/*
 * Stand-in for the AndroidPdfViewer library (a PDF renderer, not rebuilt): told which page is shown.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener
{
	void onPageChanged(int page, int pageCount);
}
