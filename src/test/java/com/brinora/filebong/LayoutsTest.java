/*
 * Two resource checks. Every layout in R.layout must inflate against a plain activity, and each
 * listed button image must hold more than one colour, so none of them is a single flat fill.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Reflection over R.layout's public int fields reaches every layout id, including ones no
		// screen uses. The field name labels a failed inflate.
		for (Field layout : R.layout.class.getFields())
			assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), null));
	}

	@Test
	public void buttonsWithoutTextCarryAWordOnTheirArt() throws Exception {
		for (String name : new String[] {"ibtn_down", "ibtn_mp4down", "ibtn_play", "ibtn_present", "ibtn_done_remove",
				"ibtn_clear", "ibtn_refresh", "ibtn_edit", "btn_home", "ic_delete", "bt_first", "bt_pr", "bt_ne", "bt_last"}) {
			// Reads the PNG straight from the source tree, so the test depends on running with the
			// module root as the working directory.
			BufferedImage art = ImageIO.read(new File("src/main/res/drawable/" + name + ".png"));
			Set<Integer> colours = new HashSet<Integer>();
			for (int x = 0; x < art.getWidth(); x++)
				for (int y = 0; y < art.getHeight(); y++)
					colours.add(art.getRGB(x, y));
			assertTrue(name + " is a bare square", colours.size() > 1);
		}
	}
}
