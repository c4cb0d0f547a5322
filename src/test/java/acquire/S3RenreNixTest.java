/*
 * Runs one round trip through the default S3RenreNix instance. It puts an image and a document,
 * reads back their content types and the image's bytes, moves the image, and deletes both,
 * checking the store after each step.
 */
package acquire;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.amazonaws.services.s3.model.AmazonS3Exception;

/**
 * Through the default instance against s3proxy (stubs/start.sh), as Gossiper and other callers use it.
 */
public class S3RenreNixTest {

	@Test
	public void putsGetsMovesAndDeletes() throws Exception {
		S3RenreNix s3 = S3RenreNix.getDefaultInstance();
		byte[] bytes = { 1, 2, 3, 4, 5 };

		// putImage returns the public URL made from the key, and stores the image as image/jpeg.
		// Later calls take either that URL or the bare key, since getImage and getMetadata are
		// given both forms here.
		String url = s3.putImage("t/a.jpg", bytes);
		assertEquals("https://acquire.s3.fr-par.scw.cloud/t/a.jpg", url);
		assertEquals("image/jpeg", s3.getMetadata(url).getContentType());
		String doc = s3.putDoc("t/d.txt", "text/plain", bytes);
		assertEquals("text/plain", s3.getMetadata(doc).getContentType());
		assertArrayEquals(bytes, s3.getImage(url));

		// The moved object reads back as image/png, matching its new .png key. The old key no
		// longer exists, so a metadata lookup on it throws AmazonS3Exception.
		String moved = s3.mvImage(url, "t/b.png");
		assertEquals("https://acquire.s3.fr-par.scw.cloud/t/b.png", moved);
		assertArrayEquals(bytes, s3.getImage("t/b.png"));
		assertEquals("image/png", s3.getMetadata(moved).getContentType());
		assertThrows(AmazonS3Exception.class, () -> s3.getMetadata("t/a.jpg"));

		s3.delete(moved);
		s3.delete(doc);
		assertThrows(AmazonS3Exception.class, () -> s3.getMetadata(moved));
	}
}
