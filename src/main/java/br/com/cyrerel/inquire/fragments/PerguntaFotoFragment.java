/*
 * Lets the user answer a question with a photo and an optional text. The stored answer's media
 * code, or a fresh random UUID, names a full-size image and a thumbnail in private folders. The
 * camera app writes the full-size image, and CameraUtil then prepares the thumbnail shown on the
 * capture button. Whether a photo exists is checked each time against the full-size file on disk,
 * and that check drives button visibility, what a tap does and the media code salvar stores.
 * capture disables moving to the next question, and cancelling, finishing or deleting the photo
 * enables it again.
 */
package br.com.cyrerel.inquire.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.utils.CameraUtil;
import br.com.cyrerel.inquire.utils.FolderFiles;

import java.io.File;
import java.util.UUID;

public class PerguntaFotoFragment extends PerguntaFragment {

    /**
     * Request code that onActivityResult matches to recognise the camera's reply; results with any
     * other code are ignored.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1888;

    private ImageView imageView;
    private ImageView btnTirarFoto;
    private ImageView btnTrash;
    private TextView txtViewGravar;

    private ProgressBar progressLoadingFoto;

    /**
     * Path the camera writes the full-size photo to; whether this file exists is the only test for
     * having a photo, and it stays null until buildFilesBase runs.
     */
    private String fullFileNamePhotoToSend;
    /**
     * Path of the thumbnail that CameraUtil produces and showPhoto decodes for display.
     */
    private String thumbnailPhoto;
    private EditText txtResposta;
    private ImageView btnVerForo;

    /**
     * Name shared by both files and stored as codigoMidiaExterna; onSaveInstanceState keeps it so
     * a recreated fragment points at the same files.
     */
    private String guidFile;
    private CameraUtil cameraUtil;

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected int getIdView() {
        return R.layout.pergunta_foto_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base call runs carregarResposta, which picks a guid and builds the paths; the saved
        // guid below then overrides that choice so the paths match the file the camera was told to
        // write.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A fragment recreated while the camera was open keeps the name the camera writes to.
        if (savedInstanceState != null && savedInstanceState.getString("guidFile") != null) {
            guidFile = savedInstanceState.getString("guidFile");
            buildFilesBase(guidFile);
        }

        btnTirarFoto = (ImageView) view.findViewById(R.id.btnTirarFoto);
        btnTrash = (ImageView) view.findViewById(R.id.btnTrash);
        btnVerForo = (ImageView) view.findViewById(R.id.btnVerForo);
        txtViewGravar = (TextView) view.findViewById(R.id.txtButtonRecord);
        progressLoadingFoto = (ProgressBar) view.findViewById(R.id.progressLoadingFoto);

        txtResposta = (EditText) view.findViewById(R.id.resposta);

        // Same id as btnTirarFoto, so both fields hold one view: the thumbnail replaces the camera
        // icon on the capture button itself.
        imageView = (ImageView) view.findViewById(R.id.btnTirarFoto);

        // The trash and view buttons show only when a stored answer exists and its full-size file
        // is on disk.
        final boolean existFile = existFileResposta();
        final int visibilityBtn = !BaseEntity.isEmpty(resposta) && existFile ? View.VISIBLE : View.INVISIBLE;
        btnTrash.setVisibility(visibilityBtn);
        btnVerForo.setVisibility(BaseEntity.isEmpty(resposta) || !existFile ? View.INVISIBLE : View.VISIBLE);

        if(resposta.getValor() != null){
            txtResposta.setText(resposta.getValor());
        }

        btnTirarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a photo present, a tap opens it instead of taking a new one; retaking needs
                // the trash button first.
                if(existFileResposta()){
                    showZoom();
                    return;
                }

                capture();
            }
        });

        btnVerForo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(existFileResposta()){
                    showZoom();
                    return;
                }
            }
        });

        btnTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto();
            }
        });

        if (existFile){
            showPhoto();
        }

        return view;
    }

    private void showZoom() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(fullFileNamePhotoToSend)), "image/*");

        startActivity(intent);
    }

    /**
     * Removes both files and restores the empty look; the answer record is not saved here, and a
     * later salvar stores an empty media code because the full-size file is gone.
     */
    private void deletePhoto() {
        final File file = new File(fullFileNamePhotoToSend);
        if (file.exists()){
            file.delete();
        }

        final File fileThumbNail =  new File(thumbnailPhoto);
        if (fileThumbNail.exists()){
            fileThumbNail.delete();
        }

        // Only the label reset waits 1500 ms; the buttons and the camera icon change at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtViewGravar.setText(R.string.tap_on_photo);
            }
        }, 1500);

        habilitarProximaPergunta();
        btnVerForo.setVisibility(View.INVISIBLE);
        btnTrash.setVisibility(View.INVISIBLE);
        imageView.setImageResource(R.drawable.ic_menu_camera);
    }

    /**
     * Runs once the thumbnail is ready. It moves to the next question after 1000 ms only when the
     * text field holds more than spaces; for example "  " trims to empty and the page stays open.
     */
    private void concludedPhoto() {
        habilitarProximaPergunta();
        txtViewGravar.setText(R.string.muito_obrigado);
        btnVerForo.setVisibility(View.VISIBLE);
        btnTrash.setVisibility(View.VISIBLE);

        final String respostaValor = txtResposta.getText().toString().trim();
        if (!respostaValor.isEmpty()){
            perguntaRespondida(1000);
        }
    }

    /**
     * Navigation stays disabled while the camera is open until onActivityResult or concludedPhoto
     * enables it again; EXTRA_OUTPUT makes the camera write the full image straight to
     * fullFileNamePhotoToSend.
     */
    private void capture() {
        desabilitarProximaPergunta();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fullFileNamePhotoToSend)));
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Recebe Foto tirada
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The progress bar replaces the image until CameraUtil reports completion.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            progressLoadingFoto.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            // Passes the image view's current width and height to CameraUtil; the listener shows
            // the thumbnail and restores the views once CameraUtil reports the photo is done.
            cameraUtil.start(imageView.getWidth(), imageView.getHeight(), new CameraUtil.OnCameraUtilEventListener() {
                @Override
                public void onCompletePhotoTake() {
                    showPhoto();
                    concludedPhoto();
                    progressLoadingFoto.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                }
            });
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // No photo was taken, so the next question is enabled again as capture() left it.
            habilitarProximaPergunta();
        }
    }

    /**
     * The permission is only requested here, and the request is asynchronous, so the paths are
     * built whatever its outcome. The full-size name also includes the questionnaire application
     * id, while the thumbnail name uses only the guid.
     */
    private void buildFilesBase(final String guid) {

        //verificando permissão de acesso a câmera
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
        }

        final FolderFiles folderFiles = new FolderFiles(context);
        fullFileNamePhotoToSend = folderFiles.getFullFileNamePrivateFolder(guid, idAplicacaoQuestionario, "jpg");
        thumbnailPhoto = folderFiles.getFullFileNamePrivateFolderThumbnail(guid, "jpg");
        cameraUtil = new CameraUtil(fullFileNamePhotoToSend, thumbnailPhoto);
    }

    /**
     * A new answer, or a stored one saved without a photo (empty codigoMidiaExterna), gets a fresh
     * random UUID. A stored answer with a photo reuses its codigoMidiaExterna, so it points back to
     * the same files.
     */
    @Override
    protected void carregarResposta(View view) {
        resposta = respostas.por(pergunta, new AplicacaoQuestionario(idAplicacaoQuestionario));
        if (BaseEntity.isEmpty(resposta)){
            resposta = new Resposta();
            guidFile = UUID.randomUUID().toString();
        } else{
            guidFile = TextUtils.isEmpty(resposta.getCodigoMidiaExterna()) ? UUID.randomUUID().toString() : resposta.getCodigoMidiaExterna();
        }

        buildFilesBase(guidFile);
    }

    @Override
    public boolean usaTeclado() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("guidFile", guidFile);
    }

    @Override
    public synchronized void salvar()  {

        // Without a question nothing is saved.
        if (BaseEntity.isEmpty(pergunta)){
            return;
        }

        if (resposta == null){
            resposta = new Resposta();
        }

        if (BaseEntity.isEmpty(resposta)){
            resposta.setPergunta(pergunta);
            resposta.setAplicacaoQuestionario(new AplicacaoQuestionario(idAplicacaoQuestionario));
        }

        //usa o guid para montar o nome do arquivo
        if (!existFileResposta()){
            // No file on disk means no photo, so the code is cleared; the next carregarResposta
            // then draws a fresh UUID.
            resposta.setCodigoMidiaExterna("");
        } else{
            resposta.setCodigoMidiaExterna(guidFile);
        }

        // The text is read from the field, found lazily if needed; with no inflated view the
        // stored value is left unchanged.
        if (getTxtRespostaView() != null){
            resposta.setValor(getTxtRespostaView().getText().toString());
        }

        if (respostas != null){
            respostas.salvar(resposta);
        }
    }

    /**
     * Returns the cached field, or looks it up in the base view; returns null when no view has
     * been inflated.
     */
    private EditText getTxtRespostaView() {
        if (txtResposta != null){
            return txtResposta;
        }

        if (view == null){
            return null;
        }

        if (txtResposta == null){
            txtResposta = (EditText) view.findViewById(R.id.resposta);
        }

        return txtResposta;
    }

    /**
     * Returns false before buildFilesBase has set the path, for example when no question was
     * loaded.
     */
    private boolean existFileResposta() {
        if (fullFileNamePhotoToSend == null){
            return false;
        }

        return new File(fullFileNamePhotoToSend).exists();
    }

    private void showPhoto() {
        // Shows the thumbnail, not the full image; BitmapFactory.decodeFile returns null for a
        // missing or unreadable file, which leaves the view without a bitmap.
        final Bitmap imgBitmap = BitmapFactory.decodeFile(thumbnailPhoto);
        imageView.setImageBitmap(imgBitmap);
    }

}
