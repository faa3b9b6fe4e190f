/*
 * Makes the QR picture that the scanner stand-in reads (system property qr.picture), for the
 * tests and the start command:
 *   java -cp target/classes:$HOME/.m2/repository/com/google/zxing/core/3.5.3/core-3.5.3.jar standin.QrPicture TEXT FILE.png
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class QrPicture {
    private QrPicture() {
    }

    public static File write(String text, File png) throws IOException, WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", png);
        return png;
    }

    public static void main(String[] args) throws Exception {
        write(args[0], new File(args[1]));
    }
}
