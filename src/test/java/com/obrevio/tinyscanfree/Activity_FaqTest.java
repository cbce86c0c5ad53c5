/*
 * Tests of the FAQ screens. open() starts the topic list, taps a row, and builds the content
 * screen from the intent that tap started. It checks that the application's faq id equals the row
 * and that only the matching one of eight sections is visible. assertIcons checks that every digit
 * in a section's text is covered by an image span of the given drawable, and setUp resets
 * MyDbHelper.helper to null before each test.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.db.MyDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_FaqTest {
	/**
	 * Section views in topic order; section i must be visible only when topic i was tapped.
	 */
	static final int[] SECTIONS = { R.id.faq1, R.id.faq2, R.id.faq3, R.id.faq4, R.id.faq5, R.id.faq6, R.id.faq7, R.id.faq8 };

	@Before
	public void setUp() {
		MyDbHelper.helper = null;
	}

	// Taps topic row in the list and opens the content screen the tap started.
	Activity_FaqContent open(int row) {
		Activity_FaqTitle title = Robolectric.buildActivity(Activity_FaqTitle.class).setup().get();
		ListView list = title.findViewById(R.id.faq_list);
		assertEquals(8, list.getAdapter().getCount());
		// A fresh row view is passed, and both position and id equal the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(Activity_FaqContent.class.getName(), next.getComponent().getClassName());
		assertEquals(row, MyApplication.getApplication(title).getFaqid());
		Activity_FaqContent content = Robolectric.buildActivity(Activity_FaqContent.class, next).setup().get();
		for (int i = 0; i < 8; i++) {
			assertEquals(i == row ? View.VISIBLE : View.GONE, content.findViewById(SECTIONS[i]).getVisibility());
		}
		return content;
	}

	// Every digit of the text carries an ImageSpan of the icon, and nothing else does.
	static void assertIcons(Activity_FaqContent content, int id, int icon) {
		Spanned text = (Spanned) ((TextView) content.findViewById(id)).getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		int digits = 0;
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(text.charAt(i))) digits++;
		}
		// Requiring at least one digit keeps the span check from passing on text with no digits.
		assertTrue(digits > 0);
		assertEquals(digits, spans.length);
		for (ImageSpan span : spans) {
			// Each span covers exactly one character, and that character is a digit.
			assertEquals(1, text.getSpanEnd(span) - text.getSpanStart(span));
			assertTrue(Character.isDigit(text.charAt(text.getSpanStart(span))));
			assertEquals(icon, shadowOf(span.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void topicOpensItsSectionWithIcons() {
		// Topic 0 shows two texts with different icons; topic 5 shows five.
		Activity_FaqContent c = open(0);
		assertIcons(c, R.id.content1, R.drawable.faq_camera);
		assertIcons(c, R.id.content1_1, R.drawable.faq_gallery);
		assertIcons(open(4), R.id.content11, R.drawable.faq_search);
		c = open(5);
		assertIcons(c, R.id.content14, R.drawable.faq_add);
		assertIcons(c, R.id.content15, R.drawable.faq_delete);
		assertIcons(c, R.id.content16, R.drawable.faq_rotate);
		assertIcons(c, R.id.content17, R.drawable.faq_share);
		assertIcons(c, R.id.content18, R.drawable.faq_all);
		// The last topic is opened only to check which section is visible.
		open(7);
	}
}
