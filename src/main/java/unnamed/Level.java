/*
 * Reads a tile map from a binary stream into tile layers and wraps them with the map's title and
 * pixel size. load reads the title, layer count, columns and rows, then for each layer an optional
 * tile grid, entity records, hitboxes and blockers, and it always closes the stream. Image
 * assignment and id lookups are passed on to every layer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Level {
    public final int pixelWidth;
    public final int pixelHeight;
    public final TileLayer[] layers;
    public String title;

    private Level(String title, int columns, int rows, int tileWidth, int tileHeight, TileLayer[] layers) {
        this.title = title;
        this.layers = layers;
        // Pixel size is the grid size times the tile size given to load; for example, 40 columns
        // of 16-pixel tiles give 640.
        this.pixelWidth = columns * tileWidth;
        this.pixelHeight = rows * tileHeight;
    }

    public static final Level load(InputStream stream, int tileWidth, int tileHeight, SpriteBank spriteBank, Filter filter) throws IOException {
        DataInputStream in;
        in = stream instanceof DataInputStream ? (DataInputStream) stream : new DataInputStream(stream);

        Level level;
        try {
            String title = in.readUTF();
            // The layer count comes before the grid size, which all layers share.
            TileLayer[] layers = new TileLayer[in.readInt()];
            int columns = in.readInt();
            int rows = in.readInt();

            for (int layerIndex = 0; layerIndex < layers.length; ++layerIndex) {
                String layerName = in.readUTF();
                // A false flag means the layer has no tile grid and no tile data follows;
                // otherwise rows times columns shorts follow in row-major order.
                short[][] tiles = in.readBoolean() ? new short[rows][columns] : null;
                TileLayer layer;
                if (tiles != null) {
                    layer = new TileLayer(tiles, columns, rows, tileWidth, tileHeight, layerName);

                    for (int row = 0; row < rows; ++row) {
                        for (int column = 0; column < columns; ++column) {
                            layer.setTile(column, row, in.readShort());
                        }
                    }
                } else {
                    layer = new TileLayer(columns, rows, tileWidth, tileHeight, layerName);
                }

                int entityCount = in.readInt();

                for (int i = 0; i < entityCount; ++i) {
                    Entity entity;
                    // Without a sprite bank, each record is three ints and a label and becomes a
                    // Tile.
                    if (spriteBank == null) {
                        entity = new Tile(in.readInt(), in.readInt(), in.readInt());
                        entity.label = in.readUTF();
                    } else {
                        int spriteIndex = in.readInt();
                        // The record is a sprite index, two ints and a label; an index outside
                        // sources throws.
                        entity = new Actor(spriteBank.sources[spriteIndex].copy(), in.readInt(), in.readInt());
                        entity.label = in.readUTF();
                    }

                    // A filter can replace the entity or drop it by returning null; a dropped
                    // record has already been read in full, so the stream stays aligned.
                    if (filter == null || (entity = filter.accept(entity)) != null) {
                        layer.addEntity(entity);
                    }
                }

                int hitboxCount = in.readInt();

                for (int i = 0; i < hitboxCount; ++i) {
                    // Each hitbox and blocker record is four ints followed by a name, and each
                    // list is preceded by its count.
                    layer.addHitbox(new Hitbox(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readUTF()));
                }

                int blockerCount = in.readInt();

                for (int i = 0; i < blockerCount; ++i) {
                    layer.addBlocker(new Hitbox(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readUTF()));
                }

                layers[layerIndex] = layer;
            }

            level = new Level(title, columns, rows, tileWidth, tileHeight, layers);
        } finally {
            // Errors from closing are ignored, so any read error from the try block is what
            // reaches the caller.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

        }

        return level;
    }

    /**
     * Every layer receives the same image array.
     */
    public final void assignImages(Image[] images) {
        for (int i = 0; i < this.layers.length; ++i) {
            this.layers[i].loadImages(images);
        }

    }

    /**
     * Returns true as soon as one layer reports the id, and false when there are no layers.
     */
    public final boolean containsId(int id) {
        for (int i = 0; i < this.layers.length; ++i) {
            if (this.layers[i].hasId(id)) {
                return true;
            }
        }

        return false;
    }
}
