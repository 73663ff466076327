/*
 * Keeps the merchant app's image selection state and starts the picker, camera and preview
 * activities around it. The selected list, its cap, the gallery cache and the last camera file
 * path are static, so every caller, and the activities it launches, read and write the same data.
 * A session begins with startPicking or startTaken, which reset or set this state before launching
 * an activity. Selections then flow in through addSelected, and onResult hands the selected list
 * to the registered listener. getPhotos loads the device image list once and keeps returning that
 * list.
 */
package com.norberen.jiayu.merchant.controller;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.activity.ImagePickingActivity;
import com.norberen.jiayu.merchant.ui.activity.ImagePreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoController {
    /**
     * Gallery cache filled by the first getPhotos call; null until then, and addSelected only
     * appends to it once it exists.
     */
    private static List<SimplePhotoModel> images;
    /**
     * Current selection, shared by all callers; indexOf compares with equals, so an equal model is
     * kept only once.
     */
    private static List<SimplePhotoModel> selected = new ArrayList<SimplePhotoModel>();
    /**
     * Cap used by the single-model addSelected; startPicking sets it, and it starts at 1.
     */
    private static int mMaxSelect = 1;
    /**
     * Absolute path of the file made by the last startTaken, or null if none was made.
     */
    private static String mCurrentPhotoPath = null;
    /**
     * Listener called by onResult; startPicking without a listener sets it to null, so a later
     * onResult calls nothing.
     */
    private OnResultListener mResultListener;
    public static final String JPEG_FILE_PREFIX = "IMG_";
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    static PhotoController mInstance;

    public static PhotoController getInstance(){
        if(mInstance == null)
            mInstance = new PhotoController();
        return mInstance;
    }

    public int getAllowMax(){
        return mMaxSelect;
    }

    public List<SimplePhotoModel> getSelectedModel(){
        return selected;
    }

    /**
     * A model joins the selection only while it is below mMaxSelect and not already present, but
     * it is appended to the loaded gallery cache regardless of the cap. With mMaxSelect 1 and one
     * model already selected, a new model stays out of selected, is still added to images, and 1
     * is returned.
     */
    public int addSelected(SimplePhotoModel simplePhotoModel){
        if(selected.size()< mMaxSelect){
            if(selected.indexOf(simplePhotoModel) == -1)
                selected.add(simplePhotoModel);
        }
        if(images != null){
            if(images.indexOf(simplePhotoModel) == -1){
                images.add(simplePhotoModel);
            }
        }
        return selected.size();
    }

    /**
     * Resets the selection to the entries of preSelected (empty when null), stores the cap and
     * opens ImagePickingActivity with FLAG_PICKING_IMAGES as the request code; the listener is
     * cleared, so onResult will call nothing for this session.
     */
    public void startPicking(Activity activity,List<SimplePhotoModel> preSelected,int maxSelect){
        mResultListener = null;
        selected.clear();
        if(preSelected != null)
            selected.addAll(preSelected);
        mMaxSelect = maxSelect;
        Intent intent = new Intent(activity, ImagePickingActivity.class);
        activity.startActivityForResult(intent, ImagePickingActivity.FLAG_PICKING_IMAGES);
    }
    /**
     * Same reset as the other overload, but keeps resultListener so onResult can deliver the
     * selection to it.
     */
    public void startPicking(Activity activity,List<SimplePhotoModel> preSelected,int maxSelect , OnResultListener resultListener){
        mResultListener = null;
        selected.clear();
        if(preSelected != null)
            selected.addAll(preSelected);
        mMaxSelect = maxSelect;
        mResultListener = resultListener;
        Intent intent = new Intent(activity, ImagePickingActivity.class);
        activity.startActivityForResult(intent,ImagePickingActivity.FLAG_PICKING_IMAGES);
    }


    public List<SimplePhotoModel> getPhotos(ContentResolver cr){
        // Once loaded, the cached list is returned as is; no later query is made, so images added
        // to the device afterwards do not appear.
        if(images != null)
        {
            return images;
        }
        images = new ArrayList<SimplePhotoModel>();
        String[] STORE_IMAGES = {
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };

        Uri imgExternalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri imgInterUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        // Each volume is ordered newest first by DATE_ADDED, and the result lists all external
        // images before any internal ones.
        Cursor extCursor = cr.query(imgExternalUri, STORE_IMAGES, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        Cursor interCursor = cr.query(imgInterUri, STORE_IMAGES, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");


        // Both queries share the same projection, so the column indices apply to either cursor
        int disPlayNameColum = extCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        int filePathColum = extCursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int idColum = extCursor.getColumnIndex(MediaStore.Images.Media._ID);


        if (extCursor.moveToFirst()) {
            do {
                SimplePhotoModel temp = new SimplePhotoModel();

                int id = extCursor.getInt(idColum);
                String disPlayName = extCursor.getString(disPlayNameColum);
                String imagePath = extCursor.getString(filePathColum);
                temp.id = id;
                temp.name = disPlayName;
                temp.path = imagePath;
                images.add(temp);
            }
            while (extCursor.moveToNext());
        }

        if(interCursor.moveToFirst()){
            do {
                SimplePhotoModel temp = new SimplePhotoModel();
                int id = interCursor.getInt(idColum);
                String disPlayName = interCursor.getString(disPlayNameColum);
                String imagePath = interCursor.getString(filePathColum);
                temp.id = id;
                temp.name = disPlayName;
                temp.path = imagePath;
                images.add(temp);
            } while (interCursor.moveToNext());
        }
        // Both cursors are closed only after both loops have read them.
        extCursor.close();
        interCursor.close();
        return images;
    }

    public File saveBitmapAsFile(Bitmap bmp){
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        // The name comes from the current time in milliseconds, and the file goes in the external
        // storage root.
        File file = new File(extStorageDirectory, System.currentTimeMillis()+".png");
        // If a file with that name exists, it is deleted and a name is taken from a fresh clock
        // reading.
        if(file.exists()){
            file.delete();
            file = new File(extStorageDirectory, System.currentTimeMillis()+".png");
        }
        try {
            OutputStream outStream = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 100.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while writing yields null, and the bitmap is not added to the selection.
            return null;
        }
        SimplePhotoModel simple = new SimplePhotoModel();
        simple.name = file.getName();
        simple.path = file.getPath();
        // The saved file is registered like a picked image, so it is subject to the mMaxSelect cap
        // and also joins the gallery cache when that is loaded.
        addSelected(simple);
        return file;
    }

    /**
     * Returns null both when external storage is not mounted and when the folder cannot be
     * created.
     */
    public File getAlbumDir(){
        File storageDir = null;

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.FROYO){
                storageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), ".Ruhoo");
            }
            else{
                storageDir = new File(Environment.getExternalStorageDirectory() + "/dcim/.Ruhoo");
            }
            if(storageDir != null){
                // mkdirs returns false when the folder already exists, so exists() separates an
                // existing folder from a failed creation.
                if(!storageDir.mkdirs()){
                    if(!storageDir.exists()){
                        Log.d("CameraSample","failed to create directory");
                        return null;
                    }
                }
            }
        }

        return storageDir;
    }

    public File createImageFile() throws IOException {
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        // createTempFile puts generated characters between the prefix and the .jpg suffix, so two
        // calls in the same second still get different files; a null albumF puts the file in the
        // default temporary directory.
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        return imageF;
    }

    public void startTaken(Activity activity){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File f = createImageFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            // EXTRA_OUTPUT tells the camera to write the full image to this file instead of
            // returning only a small one in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

        } catch (IOException e) {
            // On failure the camera is still launched, just without EXTRA_OUTPUT, and
            // getTakenFileName then returns null.
            e.printStackTrace();
            mCurrentPhotoPath = null;

        }

        activity.startActivityForResult(intent, ImagePickingActivity.FLAG_TAKE_PHOTO);
    }

    /**
     * Sets the listener first; the one-argument form leaves any earlier listener in place.
     */
    public void startTaken(Activity activity, OnResultListener resultListener){
        mResultListener = resultListener;
        startTaken(activity);
    }

    public String getTakenFileName(){
        return mCurrentPhotoPath;
    }

    public void startPreview(Activity activity,List<SimplePhotoModel> simplePhotoModels,int index){
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        // The cast only works when the runtime list is Serializable, such as an ArrayList;
        // otherwise it throws ClassCastException.
        intent.putExtra(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, (Serializable) simplePhotoModels);
        intent.putExtra(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX,index);
        activity.startActivity(intent);
    }

    public void notifySystemGalleryUpdate(Context context){
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        // Needs a path set by a successful startTaken; with mCurrentPhotoPath null, the File
        // constructor throws NullPointerException.
        File f = new File(mCurrentPhotoPath); //图片存放的位置
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Appends every model not already in the selection; unlike the single-model overload,
     * mMaxSelect is not checked and the gallery cache is left alone.
     */
    public int addSelected(List<SimplePhotoModel> simplePhotoModels){
        for (int i=0;i<simplePhotoModels.size();i++){
            if(selected.indexOf(simplePhotoModels.get(i)) == -1){
                selected.add(simplePhotoModels.get(i));
            }
        }
        return selected.size();
    }

    public void clearSelected(){
        selected.clear();
    }

    public void onResult(){
        if(mResultListener != null ){
            // The listener receives the shared selected list itself, so later changes to the
            // selection show through any reference it keeps.
            mResultListener.onResult(selected);
        }
    }
    public interface OnResultListener{
        public void onResult(List<SimplePhotoModel> selectedModels);
    }

}
