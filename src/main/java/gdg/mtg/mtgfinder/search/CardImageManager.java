/*
 * Loads a placeholder card image from the app's assets once and caches it in two forms, full size
 * and as a cropped half-resolution thumbnail, each held as a Bitmap and a Drawable. Callers reach
 * it through one lazily created instance. The Bitmap getters call the matching Drawable loader
 * first, because only the loaders fill the cached fields. If reading the asset fails, the
 * exception is printed, the getters return null, and the next call tries loading again.
 */
package gdg.mtg.mtgfinder.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class CardImageManager {

    private static CardImageManager m_Instance        = null;
    
    private Bitmap                  m_bmpImageNotFound = null;
    private Bitmap                  m_bmpImageNotFoundThumbnail = null;
    
    private Drawable                m_drwImageNotFound = null;
    private Drawable                m_drwImageNotFoundThumbnail = null;
    
    private CardImageManager() {
        
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CardImageManager getInstance() {
        if (null == m_Instance){
            m_Instance = new CardImageManager();
        }
        
        return m_Instance;
    }
    
    public Bitmap  getImagePlaceHolder(Context con){
        getImageNotFoundDrawable(con);
        return m_bmpImageNotFound;
    }
    
    public Bitmap getImagePlaceHolderThumbnail(Context con){
        getImageNotFoundThumbnailDrawble(con);
        return m_bmpImageNotFoundThumbnail;
    }
    
    public Drawable getImageNotFoundDrawable(Context con) {
        
        if (null == m_drwImageNotFound) {
            try (InputStream in = con.getAssets().open("image/image_not_found_place_holder.png")) {
                Drawable d = Drawable.createFromStream(in, null);
                m_drwImageNotFound = d;
                // The Bitmap is taken from the decoded Drawable, so both full-size fields refer to
                // one image.
                m_bmpImageNotFound = ((BitmapDrawable) d).getBitmap();
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
        return m_drwImageNotFound;
    }
    
    public Drawable getImageNotFoundThumbnailDrawble(Context con) {
        
        if (null == m_drwImageNotFoundThumbnail) {
            
            int SampleSize = 2;
            
            try (InputStream in = con.getAssets().open("image/image_not_found_place_holder.png")) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 2 keeps every second pixel in each dimension, so a 200x180
                // asset decodes to 100x90.
                opts.inSampleSize = SampleSize;
                Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
                
                //x: 15, y: 20
                //w: 82, h: 70
                
                bmp = Bitmap.createBitmap(bmp, 15, 20, 82, 70, null, false);
                // The thumbnail is the 82x70 region at x 15, y 20 of the downsampled image, so
                // that image must be at least 97 wide and 90 high.
                m_bmpImageNotFoundThumbnail = bmp;
                m_drwImageNotFoundThumbnail = new BitmapDrawable(bmp);
                
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
        
        return m_drwImageNotFoundThumbnail;
        
    }
    
}
