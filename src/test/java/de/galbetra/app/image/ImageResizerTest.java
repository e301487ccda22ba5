/*
 * Checks ImageResizer's file decoding under Robolectric: bytes that are not an image give null,
 * and a very tall image sampled for a 200 by 200 request still keeps enough width.
 */
package de.galbetra.app.image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageResizerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFileThatIsNoImageGivesNoBitmapAndATallPanoramaKeepsItsWidth() throws Exception {
        // Strict decoding makes invalid bytes decode to null instead of a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = Files.write(tmp.newFile("notes.jpg").toPath(), "no image".getBytes()).toFile();
        assertNull(ImageResizer.decodeSampledBitmapFromFile(text.getPath(), 200, 200, null));

        File tall = tmp.newFile("tall.png");
        // At 100 by 3200 pixels, a sample size taken from the height, 3200 / 200 = 16, would leave
        // about 6 pixels of width; the test demands at least 50, half the original.
        ImageIO.write(new BufferedImage(100, 3200, BufferedImage.TYPE_INT_RGB), "png", tall);
        int width = ImageResizer.decodeSampledBitmapFromFile(tall.getPath(), 200, 200, null).getWidth();
        assertTrue("width " + width, width >= 50);
    }
}
