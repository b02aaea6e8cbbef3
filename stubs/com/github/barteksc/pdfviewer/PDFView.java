/*
 * Stand-in for the AndroidPdfViewer library (a PDF renderer, not rebuilt): draws no
 * pages, but load() reads the file, throws when it is not a PDF, and reports its
 * page count and the page shown.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View
{
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	public PDFView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Configurator fromFile(File file)
	{
		return new Configurator(file);
	}

	public class Configurator
	{
		private final File mFile;
		private int mDefaultPage;
		private OnLoadCompleteListener mOnLoad;
		private OnPageChangeListener mOnPageChange;

		private Configurator(File file)
		{
			mFile = file;
		}

		public Configurator defaultPage(int page)
		{
			mDefaultPage = page;
			return this;
		}

		public Configurator enableSwipe(boolean enable)
		{
			// The flag is ignored here, unlike the library, where it turns swiping between pages
			// on or off.
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener)
		{
			mOnLoad = listener;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener)
		{
			mOnPageChange = listener;
			return this;
		}

		/**
		 * This runs synchronously and throws on failure, unlike the library, which loads in the
		 * background and reports errors to a listener.
		 */
		public void load()
		{
			String content;
			try
			{
				content = new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.ISO_8859_1);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Cannot read " + mFile, e);
			}
			if (!content.startsWith("%PDF-"))
			{
				throw new IllegalArgumentException(mFile + " is not a PDF document");
			}
			int pages = 0;
			for (Matcher matcher = PAGE.matcher(content); matcher.find(); )
			{
				pages++;
			}
			if (mOnLoad != null)
			{
				mOnLoad.loadComplete(pages);
			}
			if (mOnPageChange != null)
			{
				mOnPageChange.onPageChanged(Math.min(mDefaultPage, Math.max(pages - 1, 0)), pages);
			}
		}
	}
}
