/*
 * Exercises reader parts one by one. Manager classes are opened on their databases and used to
 * store and query bookmarks, notes and pen paths keyed by book id and page, and to look up
 * synonyms and meanings. VideoActivity and WebPageLoadActivity are built with Robolectric and
 * checked through their shadows for the video path, the started browser intent, toasts, the loaded
 * URL and the offline dialog. The last test follows a flash-card download notification through to
 * the unzipped card file.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity;
import com.zenrono.bookstore.R;
import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.commonlibrary.page.data.Word;
import com.zenrono.flashlib.common.FlashLibConstants;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.manager.BookmarkManager;
import com.zenrono.reader.manager.NoteManager;
import com.zenrono.reader.manager.PenManager;
import com.zenrono.reader.manager.WordManager;
import com.zenrono.reader.manager.WordMeaningManager;
import com.zenrono.reader.pdf.VideoActivity;
import com.zenrono.reader.pdf.WebPageLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reader annotations and word lookups, video and web pages, the flash-card data. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Test
	public void managersKeepAnnotationsPerPageAndLookUpWords() {
		BookmarkManager bookmarks = new BookmarkManager();
		// Each manager's open call must come before any query; the bookmark one reports success.
		assertTrue(bookmarks.openBookmarkDB());
		Bookmark bookmark = new Bookmark();
		bookmark.setBookId("7");
		bookmark.setPageNumber(3);
		// insert returns a long row id, cast to int to compare with the stored bookmark's id.
		int bookmarkId = (int) bookmarks.insert(bookmark);
		assertEquals(bookmarkId, bookmarks.getPageBookBookmark("7", 3).getId());
		// Lookups are per page, so page 4 of the same book has no bookmark.
		assertNull(bookmarks.getPageBookBookmark("7", 4));
		assertTrue(bookmarks.delete(bookmarkId));
		assertEquals(0, bookmarks.getAllBookBookmarks("7").size());

		NoteManager notes = new NoteManager();
		notes.openNoteDB();
		Note note = new Note();
		note.setBookId("7");
		note.setPageNumber(3);
		note.setXpath("/p[2]");
		note.setText("Ask about the dates");
		// The inserted id has to be set on the note before updateNote, so the update changes that
		// row and does not leave the old text.
		note.setId((int) notes.insert(note));
		note.setText("Dates checked");
		notes.updateNote(note);
		// The xpath lookup returns a list; its first entry must carry the updated text.
		assertEquals("Dates checked", notes.getNoteByXpath("7", 3, 0, "/p[2]").get(0).getText());

		PenManager pens = new PenManager();
		pens.openPenDB();
		Pen pen = new Pen();
		pen.setBookId("7");
		pen.setPageNumber(3);
		pen.setPath("M0,0 L10,10");
		pens.insert(pen);
		assertEquals("M0,0 L10,10", pens.getAllPageBookPenPaths("7", 3).get(0).getPath());
		// Pen paths are also per page, so page 2 returns an empty list.
		assertEquals(0, pens.getAllPageBookPenPaths("7", 2).size());

		WordManager words = new WordManager();
		words.openWordDB();
		List<String> synonyms = new ArrayList<String>();
		for (Word word : words.getSynonymsByWord("quick"))
			synonyms.add(word.getWord());
		// The synonym list includes the looked-up word itself, in the order shown.
		assertEquals(List.of("fast", "quick", "rapid", "swift"), synonyms);
		WordMeaningManager meanings = new WordMeaningManager();
		meanings.openWordMeaningDB();
		assertEquals("moving or able to move at high speed",
				meanings.getWordMeaningById(words.getSynonymsByWord("quick").get(0).getGlossId()).getMeaning());
	}

	@Test
	public void videoPlaysLocallyOrInTheBrowser() {
		// With a videoPath extra the local file is set on the VideoView and already playing after
		// setup.
		Activity local = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("videoPath", "/sdcard/lesson1.mp4"))
				.setup().get();
		VideoView videoView = (VideoView) local.findViewById(R.id.videoView);
		assertEquals("/sdcard/lesson1.mp4", shadowOf(videoView).getVideoPath());
		assertTrue(videoView.isPlaying());

		// With a videoURL extra the id is appended to the embed URL, handed to another activity,
		// and the video screen finishes.
		Activity online = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("videoURL", "x7Yv2")).setup().get();
		assertEquals("http://www.youtube.com/embed/x7Yv2", shadowOf(online).getNextStartedActivity().getDataString());
		assertTrue(online.isFinishing());

		// With neither extra set, the screen only shows a toast.
		Robolectric.buildActivity(VideoActivity.class).setup();
		assertEquals("No video to play", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageShowsItsLinkOrTheOfflineDialog() {
		String link = "http://content.example/course/3719/history.html";
		// After a pause and resume, the WebView, the first child of the content root's layout,
		// must still have the link as its last loaded URL.
		Activity page = Robolectric.buildActivity(WebPageLoadActivity.class, new Intent().putExtra("link", link)).setup()
				.pause().resume().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(link, shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline for the rest of this test.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(WebPageLoadActivity.class, new Intent().putExtra("link", link)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network not available!", shadowOf(dialog).getTitle().toString());
		// The dialog's neutral button closes the screen; finishing can happen later, hence the
		// wait.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Screens.waitFor(offline::isFinishing);
	}

	@Test
	public void flashCardBookFromItsDownloadNotificationDownloadsAndUnzipsTheCards() throws Exception {
		Screens.register("reader-flash");
		// The home screen is started and paused before the download broadcast is sent.
		NotificationTest.startHome().pause();
		RuntimeEnvironment.getApplication().sendBroadcast(NotificationTest.downloaded("Famous Indians", StoreBook.OpenAction.OPEN_FLASH_CARD));
		Screens.waitFor(() -> NotificationTest.notification("GK Hindi Quiz") != null);
		// The notification's second action (index 1) opens the book; firstScreen resolves its
		// PendingIntent, and next follows it to OpenHtmlBookActivity.
		Activity opener = Screens.next(NotificationTest.firstScreen(NotificationTest.notification("GK Hindi Quiz").actions[1].actionIntent));
		assertTrue(opener instanceof OpenHtmlBookActivity);
		Intent[] started = new Intent[1];
		// The next screen is looked for on the application's shadow rather than the opener's; the
		// array lets the lambda store the intent it found.
		Screens.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Activity preference = Screens.start(started[0]);
		assertTrue(Screens.texts(preference).contains("Flash card data downloaded."));
		// The cards are unzipped under SD_CARD/UNZIPPED_DIR and read back as UTF-8 to find a known
		// entry.
		File cards = new File(FlashLibConstants.SD_CARD + "/" + FlashLibConstants.UNZIPPED_DIR, "flash_json_file");
		assertTrue(new String(Files.readAllBytes(cards.toPath()), "UTF-8").contains("Rabindranath Tagore"));
	}
}
