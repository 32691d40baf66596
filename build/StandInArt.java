import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import javax.imageio.ImageIO;

/** Renders the stand-in PNGs listed in a TSV: path, width dp, height dp, shape (rect|round|oval), fill, stroke, text colour, word. */
public class StandInArt {
    public static void main(String[] a) throws Exception {
        Font base = null;
        // The last font in the file whose family name contains "SC" becomes the base for every
        // word drawn below.
        for (Font f : Font.createFonts(new File(a[1]))) {
            if (f.getFamily().contains("SC")) base = f;
        }
        // Sizes in the TSV are dp, so a 40 x 24 dp row gives a 120 x 72 pixel image.
        float scale = 3f; // xxhdpi
        for (String line : Files.readAllLines(Paths.get(a[0]))) {
            if (line.isBlank()) continue;
            // The -1 limit keeps trailing empty columns, so an empty stroke or text colour still
            // has its own index.
            String[] c = line.split("\t", -1);
            int w = Math.round(Float.parseFloat(c[1]) * scale), h = Math.round(Float.parseFloat(c[2]) * scale);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // An empty stroke column means no outline; otherwise the stroke is 1.5 dp (4.5 px).
            // Shapes are inset by half the stroke so the line stays inside the image.
            float sw = c[5].isEmpty() ? 0 : 1.5f * scale;
            Shape s;
            float r = Math.min(w, h);
            switch (c[3]) {
                case "oval": s = new Ellipse2D.Float(sw / 2, sw / 2, w - sw, h - sw); break;
                // Corner arcs are half the shorter side: a 120 x 72 image gets 36 px arcs.
                case "round": s = new RoundRectangle2D.Float(sw / 2, sw / 2, w - sw, h - sw, r * 0.5f, r * 0.5f); break;
                default: s = new Rectangle2D.Float(sw / 2, sw / 2, w - sw, h - sw);
            }
            if (!c[4].isEmpty()) { g.setColor(Color.decode(c[4])); g.fill(s); }
            if (sw > 0) { g.setColor(Color.decode(c[5])); g.setStroke(new BasicStroke(sw)); g.draw(s); }
            if (c.length > 7 && !c[7].isEmpty()) {
                String word = c[7];
                float size = h * 0.5f;
                Font f = base.deriveFont(size);
                FontMetrics fm = g.getFontMetrics(f);
                // Shrink one point at a time until the word fits in 84% of the width, stopping at
                // size 6 even if it still overflows.
                while (fm.stringWidth(word) > w * 0.84f && size > 6) { size -= 1; f = base.deriveFont(size); fm = g.getFontMetrics(f); }
                g.setFont(f);
                g.setColor(Color.decode(c[6]));
                // Centre the word horizontally and centre its ascent-plus-descent box vertically.
                g.drawString(word, (w - fm.stringWidth(word)) / 2f, (h - fm.getAscent() - fm.getDescent()) / 2f + fm.getAscent());
            }
            g.dispose();
            File out = new File(c[0]);
            out.getParentFile().mkdirs();
            ImageIO.write(img, "png", out);
        }
    }
}
