/*
 * Packs a Project into an OpenRaster zip archive at a file path. saveOra writes the entries in a
 * fixed order: the uncompressed mimetype, stack.xml from buildStackXml, a merged PNG and its
 * thumbnail, then one PNG per layer. layerPath supplies both the XML src attribute and the zip
 * entry name, so the two agree.
 */
package util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.gr.java_conf.syou.raviolipaint_2.Project;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpenRasterExporter {
    /**
     * Returns true only when every layer PNG encodes and no I/O exception escapes. A null project,
     * a null or empty path, or an existing file with overwrite false returns false before anything
     * is opened.
     */
    public static boolean saveOra(Project pro, String filePath, boolean overwrite) {
        if (pro == null || filePath == null || filePath.isEmpty()) {
            return false;
        }

        File outputFile = new File(filePath);
        if (outputFile.exists() && !overwrite) {
            return false;
        }

        boolean result = true;
        FileOutputStream fout = null;
        ZipOutputStream zipstream = null;
        try {
            fout = new FileOutputStream(outputFile);
            zipstream = new ZipOutputStream(fout);

            // write mimetype node, stored uncompressed as the first entry
            byte[] mimetype = mimetypeBytes();
            ZipEntry mimetypeEntry = new ZipEntry("mimetype");
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // rejects it. A CRC32 over the same bytes supplies the checksum.
            mimetypeEntry.setMethod(ZipEntry.STORED);
            mimetypeEntry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            mimetypeEntry.setCrc(crc.getValue());
            zipstream.putNextEntry(mimetypeEntry);
            zipstream.write(mimetype);
            zipstream.closeEntry();

            // write stack.xml
            zipstream.putNextEntry(new ZipEntry("stack.xml"));
            // buildStackXml walks the layers in the same descending order as the loop below, so
            // each layer tag's src names an entry written later into this archive.
            byte[] stackxml = buildStackXml(pro);
            zipstream.write(stackxml, 0, stackxml.length);
            zipstream.closeEntry();

            // Any exception here, including one from rendering, is printed and swallowed. The
            // archive still gets its layers, and the result is unchanged.
            try {
                Bitmap mergedImage = pro.renderFullBitmap();
                zipstream.putNextEntry(new ZipEntry("mergedimage.png"));
                mergedImage.compress(Bitmap.CompressFormat.PNG, 100, zipstream);
                zipstream.closeEntry();

                // Integer-divides each side by 256 and keeps at least 1. A 1000 by 600 image gives
                // max(3, 2) = 3 and a 333 by 200 thumbnail; a 200 by 100 image keeps factor 1 and
                // its full size.
                int factor = Math.max(Math.max(mergedImage.getWidth() / 256, mergedImage.getHeight() / 256), 1);
                Bitmap thumb = Bitmap.createScaledBitmap(mergedImage, mergedImage.getWidth() / factor, mergedImage.getHeight() / factor, true);
                if (mergedImage != null) {
                    mergedImage.recycle();
                }
                zipstream.putNextEntry(new ZipEntry("Thumbnails/thumbnail.png"));
                thumb.compress(Bitmap.CompressFormat.PNG, 100, zipstream);
                zipstream.closeEntry();
                if (thumb != null) {
                    thumb.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Walks from the highest layer index down to 0, matching stack.xml. A layer that fails
            // to compress sets the result to false, but the remaining layers are still written.
            for (int i = pro.getLayerCount() - 1; i >= 0; i--) {
                zipstream.putNextEntry(new ZipEntry(layerPath(i)));
                if (!pro.getLayer(i).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, zipstream)) {
                    result = false;
                }
                zipstream.closeEntry();
            }
            // Closing inside the try finishes the archive here, so a failure while writing the
            // zip's closing records is caught as an IOException and reported as false.
            zipstream.close();

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            result = false;
        } catch (IOException ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            // Closing the zip stream also ends its compressor; the file stream is closed too, in
            // case closing the zip stream failed.
            if (zipstream != null) {
                try {
                    zipstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Zero-pads the index to three digits: layer 7 gives "data/007.png". Indexes of 1000 or more
     * grow to four digits.
     */
    private static String layerPath(int nthLayer) {
        return "data/" + String.format("%1$03d", nthLayer) + ".png";
    }

    /**
     * Every Java platform must support UTF-8, so the null return after the catch is not expected
     * in practice.
     */
    public static byte[] mimetypeBytes() {
        byte[] mimetype = null;
        try {
            mimetype = "image/openraster".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mimetype;
    }

    public static byte[] buildStackXml(Project pro) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            final Document doc = dBuilder.newDocument();

            final Element imageTag = doc.createElement("image");

            imageTag.setAttribute("h", String.valueOf(pro.height));
            imageTag.setAttribute("w", String.valueOf(pro.width));

            Element stack = doc.createElement("stack");

            for (int i = pro.getLayerCount() - 1; i >= 0; i--) {
                Project.Resouce src = pro.getLayer(i);
                Element layerTag = doc.createElement("layer");
                layerTag.setAttribute("composite-op", src.getOpAttribute());
                layerTag.setAttribute("name", src.getName());
                // Scales the layer alpha by 0.01, so an alpha of 50 is written as "0.5".
                layerTag.setAttribute("opacity", String.valueOf(0.01*src.getAlpha()));
                layerTag.setAttribute("src", layerPath(i));
                layerTag.setAttribute("visibility", src.getvisibilityAttribute());
                layerTag.setAttribute("x", String.valueOf(0));
                layerTag.setAttribute("y", String.valueOf(0));
                stack.appendChild(layerTag);
            }
            imageTag.appendChild(stack);

            doc.appendChild(imageTag);

            // XMLデータをバイト列に変換する

            ByteArrayOutputStream pout = new ByteArrayOutputStream();
            TransformerFactory tf = TransformerFactory.newInstance();

            Transformer transformer = tf.newTransformer();
            Properties outProps = new Properties();
            // Produces indented output with an XML declaration for version 1.0 in UTF-8. The bytes
            // go to an in-memory stream whose contents are returned.
            outProps.setProperty(OutputKeys.INDENT, "yes");
            outProps.setProperty(OutputKeys.METHOD, "xml");

            outProps.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            outProps.setProperty(OutputKeys.VERSION, "1.0");
            outProps.setProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperties(outProps);
            transformer.transform(new DOMSource(doc), new StreamResult(pout));

            byte[] result = pout.toByteArray();
            pout.close();
            return result;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // Any parser, transformer or stream failure is printed, and the method returns null
        // instead of the XML bytes.
        return null;
    }

}
