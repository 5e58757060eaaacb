/*
 * Loads bitmaps from the app's assets into the map's style images and remembers each file's image
 * ID, so a file is uploaded once. addOrGetImageIdFromMapSprite is the entry point. A cached file
 * returns its stored ID; otherwise the asset is decoded, added with its pixel ratio under a new
 * "blc_id_" name, and cached only on success. reuploadAllIcons adds every cached image again under
 * its old ID and ratio, and clearCachedImageIDs forgets them so later requests upload anew.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class MGLUserIconManager
{
    /**
     * Static, so IDs stay unique across instances. It advances only after a successful upload, so
     * the ID of a failed attempt is offered to the next file.
     */
    static long _nextId;
    /**
     * The key is the asset path; the value pairs the pixel ratio used with the image ID.
     */
    HashMap <String, Pair <Number, String>> _fileUrlIdMap;
    //Pair is [pixelRatio,imageId]
    public MGLUserIconManager()
    {
        _fileUrlIdMap = new HashMap <String, Pair <Number, String>> ();
    }
    private boolean uploadFileUrlToSprite(MapView mapView,
                                          String fileUrl,
                                          float pixel_ratio,
                                          String imageId)
    {
        boolean success = false;
        Bitmap bitmap = getBitmapFromAsset(mapView.getContext(), fileUrl);
        if(bitmap != null)
        {
            mapView.getMapboxMap().addImageWithDensity(imageId,
                                                       bitmap,
                                                       pixel_ratio);
            success = true;
        }
        return (success);
    }
    void clearCachedImageIDs()
    {
        _fileUrlIdMap.clear();
    }
    String addOrGetImageIdFromMapSprite(MapView mapView,
                                        String fileUrl,
                                        float pixel_ratio)
    {
        String result = null;
        // A cache hit returns the stored ID even when pixel_ratio differs, so the first ratio
        // stays in use.
        Pair <Number, String> pair = _fileUrlIdMap.get(fileUrl);
        if(pair != null)
        {
            //this is already in the sprite
            result = pair.second;
            Log.d("mbgl","Already in sprite as:"+result+":"+fileUrl);
        }
        else
        {
            // With _nextId at 0, the first new file gets blc_id_0 and _nextId becomes 1; on
            // failure the method returns null and the counter stays.
            result = "blc_id_"+Long.toString(_nextId);
            boolean uploaded = uploadFileUrlToSprite(mapView,
                                                     fileUrl,
                                                     pixel_ratio,
                                                     result);
            if(uploaded)
            {
                pair = new Pair<Number, String>(pixel_ratio,result);
                _fileUrlIdMap.put(fileUrl,pair);
                _nextId++;
            }
            else
                result = null;
        }
        return (result);
    }
    void reuploadAllIcons(MapView mapView)
    {
        for (Map.Entry<String, Pair <Number, String>> entry : _fileUrlIdMap.entrySet())
        {
            String fileUrl = entry.getKey();
            Pair <Number, String> pair = entry.getValue();
            Number pixelRatio = pair.first;
            String id = pair.second;
            float pixel_ratio = pixelRatio.floatValue();

            boolean uploaded = uploadFileUrlToSprite(mapView,
                                                     fileUrl,
                                                     pixel_ratio,
                                                     id);
            // A failed file is only logged and stays in the cache.
            if(!uploaded)
            {
                Log.d("mbgl","Failed to upload:"+fileUrl+":"+id);
            }
        }
    }
    /**
     * Returns null when the asset can't be opened or decoded; an opened stream is always closed.
     */
    private static Bitmap getBitmapFromAsset(Context ctxt,
                                             String strName)
    {
        AssetManager mngr = ctxt.getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try
        {
            istr = mngr.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (istr != null)
            {
                try
                {
                    istr.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return bitmap;
    }
}
