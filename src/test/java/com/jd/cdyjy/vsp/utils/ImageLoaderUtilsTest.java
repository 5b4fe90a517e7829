package com.jd.cdyjy.vsp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import stubserver.BackendServer;

/**
 * Product pictures: the placeholder at once, then the picture the server sends for a path
 * relative to the server's address.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }

    @Test
    public void showsPlaceholderThenServedPicture() throws Exception {
        BackendServer server = TestSupport.startBackend();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 7×5 size is unusual enough to tell the served picture apart from the placeholder.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        server.route("coretest/sku.png", call -> bytes);

        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderUtils.displayImage(view.getContext(), "coretest/sku.png", view, R.drawable.default_image);
        assertTrue(view.getDrawable() != null);
        // The drawable set right away is the placeholder: either not a bitmap (-1) or of a
        // different width.
        assertTrue(width(view.getDrawable()) != 7);

        TestSupport.waitFor(() -> width(view.getDrawable()) == 7);
        // The height of 5 confirms the served picture was decoded at its own size.
        assertEquals(5, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    private static int width(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }
}
