/*
 * Builds a TileMapData while a SAX parser walks a TMX map. Start tags set the map and layer sizes,
 * append each tileset, and let the next image tag fill in the tileset added last. A layer's CSV
 * data text is gathered between the data start and end tags, then split into GIDs row by row.
 * State carries across callbacks: layer is the layer that the next data element fills, so data
 * must come after its layer tag, and an image tag must come after its tileset. getData returns the
 * map once the parse is over.
 */
package pl.torrolor.endlessblow.tmx;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler filling a TileMapData from a TMX map: map, tileset, its image, and layers whose
 * data is CSV-encoded.
 */
public class TmxHandler extends DefaultHandler {

    private final TileMapData data = new TileMapData();
    private TileMapData.Layer layer;
    private StringBuilder csv;

    public TileMapData getData() {
        return data;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Without namespace processing a SAX parser may pass an empty localName, so the qualified
        // name is matched instead.
        switch (localName.isEmpty() ? qName : localName) {
            case "map":
                data.width = Integer.parseInt(attributes.getValue("width"));
                data.height = Integer.parseInt(attributes.getValue("height"));
                data.tilewidth = Integer.parseInt(attributes.getValue("tilewidth"));
                data.tileheight = Integer.parseInt(attributes.getValue("tileheight"));
                break;
            case "tileset":
                TileMapData.TileSet tileSet = new TileMapData.TileSet();
                tileSet.firstGID = Long.parseLong(attributes.getValue("firstgid"));
                data.tilesets.add(tileSet);
                break;
            case "image":
                // The image belongs to the tileset opened most recently.
                TileMapData.TileSet last = data.tilesets.get(data.tilesets.size() - 1);
                last.ImageFilename = attributes.getValue("source");
                last.imageWidth = Integer.parseInt(attributes.getValue("width"));
                break;
            case "layer":
                layer = new TileMapData.Layer();
                layer.width = Integer.parseInt(attributes.getValue("width"));
                layer.height = Integer.parseInt(attributes.getValue("height"));
                // Rows come first, matching tiles[row][col]; the array is sized before any data
                // text arrives.
                layer.tiles = new long[layer.height][layer.width];
                data.layers.add(layer);
                break;
            case "data":
                // Any other encoding, or none at all (tile elements), ends the parse with a
                // SAXException.
                if (!"csv".equals(attributes.getValue("encoding"))) {
                    throw new SAXException("Only CSV layer data is read, not " + attributes.getValue("encoding"));
                }
                csv = new StringBuilder();
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // One data element's text may come in several chunks, so the chunks are appended; outside
        // data csv is null and the text is dropped.
        if (csv != null) csv.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (csv != null && (localName.isEmpty() ? qName : localName).equals("data")) {
            // Trimming and splitting on commas with optional whitespace handles line breaks
            // between rows. For width 3, "1,2,0,\n4,5,6" gives six GIDs, and index 4 lands in row
            // 1, column 1 as 5.
            String[] gids = csv.toString().trim().split("\\s*,\\s*");
            for (int i = 0; i < gids.length; i++) {
                layer.tiles[i / layer.width][i % layer.width] = Long.parseLong(gids[i]);
            }
            // Cleared so that text after this data element is not appended.
            csv = null;
        }
    }
}
