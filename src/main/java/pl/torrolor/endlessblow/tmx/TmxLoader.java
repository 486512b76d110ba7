/*
 * Turns a tile map stored as an XML asset into Android images: readTMX parses the asset into a
 * TileMapData through a SAX handler, and createBitmap paints a range of that data's layers into
 * one bitmap. The methods share no state; createBitmap only needs a TileMapData, typically one
 * returned by readTMX. Both read from the context's assets and log and return null when reading or
 * parsing fails.
 */
package pl.torrolor.endlessblow.tmx;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TmxLoader {

    /**
     * Layers run from startLayer up to but not including endLayer, so later layers paint over
     * earlier ones. The canvas is sized to the whole map: a 20 by 15 map of 32-pixel tiles gives
     * 640 by 480 pixels.
     */
    public static Bitmap createBitmap(TileMapData tileMapData, Context context, int startLayer, int endLayer) {
        Bitmap bitmapToReturn;
        InputStream inputStream;
        try {
            final AssetManager assets = context.getAssets();
            bitmapToReturn = Bitmap.createBitmap(tileMapData.width * tileMapData.tilewidth, tileMapData.height * tileMapData.tileheight, Bitmap.Config.ARGB_8888);
            // Sheets are decoded in the same order as tileMapData.tilesets, so a getTileSetIndex
            // result selects its sheet directly.
            Bitmap[] TilesheetBitmaps = new Bitmap[tileMapData.tilesets.size()];
            for (int i = 0; i < TilesheetBitmaps.length; i++) {
                inputStream = assets.open(tileMapData.tilesets.get(i).ImageFilename);
                TilesheetBitmaps[i] = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
            Canvas canvas = new Canvas(bitmapToReturn);
            Rect src = new Rect(0, 0, 0, 0);
            Rect dst = new Rect(0, 0, 0, 0);
            for (int l = startLayer; l < endLayer; l++) {
                for (int h = 0; h < tileMapData.layers.get(l).height; h++) {
                    for (int w = 0; w < tileMapData.layers.get(l).width; w++) {
                        long gid = tileMapData.getGIDAt(w, h, l);
                        Long localID = tileMapData.getLocalID(gid);
                        Integer TilesheetIndex = tileMapData.getTileSetIndex(gid);
                        // Cells without a local ID are skipped and stay transparent, since a new
                        // ARGB_8888 bitmap starts with every pixel cleared.
                        if (localID != null) {
                            // Sheets are read row by row with imageWidth / tilewidth tiles per
                            // row, using the map's tile size: a 256-pixel-wide sheet of 32-pixel
                            // tiles has 8 columns, so local ID 19 gives top 64 and left 96.
                            src.top = (localID.intValue() / (tileMapData.tilesets.get(TilesheetIndex).imageWidth / tileMapData.tilewidth)) * tileMapData.tileheight;
                            src.left = (localID.intValue() % (tileMapData.tilesets.get(TilesheetIndex).imageWidth / tileMapData.tilewidth)) * tileMapData.tilewidth;
                            src.bottom = src.top + (tileMapData.tileheight);
                            src.right = src.left + tileMapData.tilewidth;
                            dst.top = h * tileMapData.tileheight;
                            dst.left = w * tileMapData.tilewidth;
                            dst.bottom = dst.top + tileMapData.tileheight;
                            dst.right = dst.left + tileMapData.tilewidth;
                            canvas.drawBitmap(TilesheetBitmaps[TilesheetIndex], src, dst, new Paint());
                        }
                    }
                }
            }
            return bitmapToReturn;

        } catch (IOException e) {
            Log.d("IOException", e.toString());
        }
        return null;
    }

    /**
     * Returns whatever TmxHandler collected, or null if the parser cannot be created, the XML is
     * malformed or the asset cannot be read.
     */
    public static TileMapData readTMX(String resourceFile, Context context) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            TmxHandler handler = new TmxHandler();
            xr.setContentHandler(handler);
            final AssetManager assets = context.getAssets();
            InputStream inputStream = assets.open(resourceFile);


            InputSource is = new InputSource(inputStream);
            try {
                xr.parse(is);
            } finally {
                inputStream.close();
            }
            return handler.getData();


        } catch (ParserConfigurationException e) {
            Log.e("SAX XML", "sax parse error", e);
        } catch (SAXException e) {
            Log.e("SAX XML", "sax error", e);
        } catch (IOException e) {
            Log.e("SAX XML", "sax parse io error", e);

        }
        return null;
    }


}
