/*
 * Stand-in for the AndroidPdfViewer library (a PDF renderer, not rebuilt): told when a document is loaded.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener
{
	void loadComplete(int nbPages);
}
