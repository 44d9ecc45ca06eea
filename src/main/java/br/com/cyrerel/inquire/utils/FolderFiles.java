/*
 * Builds absolute paths for photo files under the app's external files directory: full photos go
 * into a folder named by a numeric id, thumbnails into one shared "thumbnail" folder, and an id
 * folder can be deleted with everything inside it.
 */
package br.com.cyrerel.inquire.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

public class FolderFiles {

    private final Context context;

    public FolderFiles(Context context) {
        this.context = context;
    }

    public String getFullFileNamePrivateFolder(String guidFileName, long idAplicacao, String fileExtension) {
        String fullNameFile;

        //Full file name
        fullNameFile = getPathById(idAplicacao, context) + File.separator + guidFileName + "." + fileExtension;

        return fullNameFile;
    }

    public String getFullFileNamePrivateFolderThumbnail(String guidFileName, String fileExtension) {
        // For guid "abc" and extension "jpg" this yields ".../thumbnail/abc_thumbnail.jpg",
        // outside any id folder, so deleteFolderById leaves thumbnails in place.
        String fullNameFile = getFolderAbsolutePath("thumbnail", context) + File.separator + guidFileName + "_thumbnail" + "." + fileExtension;
        return fullNameFile;
    }

    public void deleteFolderById(long idFolder) {
        File fileAux = new File(getPathById(idFolder, context));
        deleteFolder(fileAux);
    }

    /**
     * Deletes children depth-first so each directory is already empty when its own delete runs.
     */
    private void deleteFolder(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    this.deleteFolder(child);
            fileOrDirectory.delete();
        }
    }

    @NonNull
    public static String getPathById(long idAplicacao, Context context) {

        // Each application gets its own folder, named by its numeric id under the app's external
        // files directory.
        String folderName = "" + idAplicacao;

        return getFolderAbsolutePath(folderName, context);
    }

    @NonNull
    private static String getFolderAbsolutePath(String folderName, Context context) {
        // getExternalFilesDir also creates the folder if it does not exist yet.
        return "" + context.getExternalFilesDir(folderName).getAbsoluteFile();
    }

}
