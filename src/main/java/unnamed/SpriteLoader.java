/*
 * Builds a multi-layer map from a binary resource. create opens dir followed by name as a
 * resource, and load reads a layer count, that many MapLayer2 layers, the index of a base layer
 * and an optional list of link headers. When links are present, the base layer's size and the
 * given screen size are written into MapLayer2's static fields, which every MapLayer2 shares.
 * setPosition moves the tiles of every layer to the same point.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class SpriteLoader {
    private MapLayer2 baseLayer;
    private NameHeaderReader[] links;
    public MapLayer2[] layers;
    private static Class resourceClass;
    
    private SpriteLoader(final DataInputStream dataInputStream, final String dir, final int screenWidth, final int screenHeight, final boolean wholeImage) {
        this.load(dataInputStream, dir, screenWidth, screenHeight, false);
    }

    private void load(final DataInputStream stream, final String dir, final int screenWidth, final int screenHeight, final boolean wholeImage) {
        // The same table instance is passed to every layer's constructor.
        final Hashtable hashtable = new Hashtable();
        
        try {
            this.layers = new MapLayer2[stream.readByte()];
            for (int i = 0; i < this.layers.length; ++i) {
                this.layers[i] = new MapLayer2(stream, dir, hashtable, wholeImage);
            }
            // The base layer is chosen by a byte index read after all the layers; an index out of
            // range throws, and the map is dropped.
            this.baseLayer = this.layers[stream.readByte()];
            
            final short linkCount;
            
            if ((linkCount = stream.readShort()) > 0) {
                this.links = new NameHeaderReader[linkCount];
                for (int j = 0; j < this.links.length; ++j) {
                    this.links[j] = new NameHeaderReader(stream);
                }
                // These statics are written only when the map has links, so a map without links
                // leaves the values from an earlier load in place.
                MapLayer2.scrollX = (short)this.baseLayer.getWidth();
            	MapLayer2.scrollY = (short)this.baseLayer.getHeight();
            	
                MapLayer2.screenWidth = (short)screenWidth;
        		MapLayer2.screenHeight = (short)screenHeight;
            }
            stream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A map that could not be read whole is dropped, and create returns null for it.
            this.layers = null;
        }
    }
    
    public final void setPosition(final int x, final int y) {
        // This relies on layers being non-null, which create ensures for every loader it returns.
        for (int i = this.layers.length - 1; i >= 0; --i) {
            this.layers[i].tiles.setPosition(x, y);
        }
    }
    
    public static SpriteLoader create(final String name, final String dir, final int screenWidth, final int screenHeight) {
        final InputStream resourceAsStream;
        
        // Resources are looked up through the class named "r", which is cached after the first
        // lookup; the path is dir followed by name.
        if ((resourceAsStream = ((SpriteLoader.resourceClass == null) ? (SpriteLoader.resourceClass = classForName("r")) : SpriteLoader.resourceClass).getResourceAsStream(dir + name)) != null) {
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            final SpriteLoader spriteLoader = new SpriteLoader(dataInputStream, dir, screenWidth, screenHeight, false);
            try {
                dataInputStream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return spriteLoader.layers != null ? spriteLoader : null;
        }
        
        System.out.println(new StringBuffer().append("newsprite error ").append(name).toString());
        // A missing or unreadable resource returns null, so callers must check the result.
        return null;
    }
    
    /**
     * A missing class becomes a NoClassDefFoundError rather than a null, so in that case create
     * throws instead of returning null.
     */
    private static Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
