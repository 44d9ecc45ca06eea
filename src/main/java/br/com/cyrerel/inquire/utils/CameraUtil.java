/*
 * Prepares a photo already saved at fileNameFull: a background AsyncTask corrects its EXIF
 * rotation, shrinks and re-encodes it in place as JPEG, writes a smaller thumbnail to a second
 * path, then notifies a listener. start launches the task, and doInBackground runs the three steps
 * in a fixed order, each reading the file the previous step wrote. resizeBitmap does all decoding
 * with sampling, saveToFile does all writing, and every bitmap a step creates is recycled in a
 * finally block.
 */
package br.com.cyrerel.inquire.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraUtil {

    private String fileNameFull;
    private String thumbnail;
    private int MAX_WIDTH = 1024;
    private int MAX_HEIGHT = 1024;

    public CameraUtil(String fileNameFull, String thumbnailPhoto) {
        this.fileNameFull = fileNameFull;
        this.thumbnail = thumbnailPhoto;
    }

    /**
     * Returns at once; the work runs off the main thread and completion arrives only through the
     * listener, which may be null.
     */
    public void start(int widthTarget, int heightTarget, OnCameraUtilEventListener onCameraUtilEventListener) {
        new PreparePhotoTask(onCameraUtilEventListener, widthTarget,heightTarget).execute();
    }

    /**
     * Compresses into an in-memory buffer before opening the file, so it can overwrite the very
     * path the bitmap was decoded from; I/O errors are only printed, so callers get no signal of
     * failure.
     */
    private void saveToFile(Bitmap bitmap, String fileNameFullOut, int qualidade) {

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, qualidade, bao);

            OutputStream outputStream = new FileOutputStream(fileNameFullOut);
            try {
                bao.writeTo(outputStream);
            } finally {
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void resizeOriginalPhoto() {
        File file = new File(fileNameFull);
        long originalFile = file.length();
        long fileSizeKb = originalFile / 1024;

        long fileSizeMb = fileSizeKb / 1024;

        // Quality depends on the size of the file before re-encoding, in whole megabytes: 5 MB
        // gives 70, 2 MB gives 80, and 1.9 MB truncates to 1 and keeps 100.
        int qualidade = 100;
        Bitmap bmpSource = this.resizeBitmap(fileNameFull, MAX_WIDTH, MAX_HEIGHT);

        if (fileSizeMb > 4)
            qualidade = 70;
        else if (fileSizeMb > 1)
            qualidade = 80;

        try {
            saveToFile(bmpSource, fileNameFull, qualidade);
        } finally {
            bmpSource.recycle();
        }
    }

    /**
     * Checar se precisa rotacionar a imagem.
     *
     * @param path imagem
     * @return Retorna os graus: 180, 90, 270, null
     */
    private Integer whatToRotate(String path) {

        // Stays null for normal or undefined orientation, mirrored orientations, or an unreadable
        // file, which callers take as no rotation needed.
        Integer degrees = null;
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return degrees;
    }

    /**
     * The last argument turns on filtering, so the rotated pixels are smoothed.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private Bitmap resizeBitmap(String photoPath, int targetW, int targetH) {
        /** Full size */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This pass reads only the dimensions into outWidth and outHeight, which the scale factor
        // needs.
        bmOptions.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(photoPath, bmOptions);

        if (bmp != null)
            bmp.recycle();

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        int scaleFactor = 1;

        if ((targetW > 0) || (targetH > 0)) {
            // A 4000x3000 photo against 1024x1024 gives min(3, 2) = 2, so the decode below yields
            // about 2000x1500.
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        //Set bitmap options to scale the image decode target
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(photoPath, bmOptions);
    }

    private class PreparePhotoTask extends AsyncTask<Size, Void, Void> {

        private OnCameraUtilEventListener onCameraUtilEventListener;
        private int widthTarget;
        private int heightTarget;

        public PreparePhotoTask(OnCameraUtilEventListener onCameraUtilEventListener, int widthTarget, int heightTarget) {
            this.onCameraUtilEventListener = onCameraUtilEventListener;
            this.widthTarget = widthTarget;
            this.heightTarget = heightTarget;
        }

        @Override
        protected Void doInBackground(Size... params) {

            // Rotation runs first so the camera's EXIF orientation is read before later steps
            // overwrite the file.
            rotatePhotoIfNeed();
            resizeOriginalPhoto();
            createThumbnail();

            return null;
        }

        private void createThumbnail() {
            /** Agora cria o thumbnail */
            Bitmap bitmapThumbnail = resizeBitmap(fileNameFull, widthTarget, heightTarget);
            try {
                saveToFile(bitmapThumbnail, thumbnail, 50);
            } finally {
                bitmapThumbnail.recycle();
            }
        }

        private void rotatePhotoIfNeed() {
            Integer rotateValue = whatToRotate(fileNameFull);

            if (rotateValue != null) {
                // Decoded already scaled down towards the size resizeOriginalPhoto keeps, so a
                // full-resolution photo and its rotated copy are never in memory together.
                Bitmap bmpSource = resizeBitmap(fileNameFull, MAX_WIDTH, MAX_HEIGHT);
                try {
                    //Create a new bitmap and rotate this with the same name
                    Bitmap toRotate = rotateImage(bmpSource, rotateValue);
                    try {
                        saveToFile(toRotate, fileNameFull, 100);
                    } finally {
                        toRotate.recycle();
                    }
                } finally {
                    bmpSource.recycle();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (onCameraUtilEventListener != null)
                onCameraUtilEventListener.onCompletePhotoTake();
        }
    }

    public interface OnCameraUtilEventListener {
        void onCompletePhotoTake();
    }
}
