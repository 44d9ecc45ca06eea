package br.com.cyrerel.inquire.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Tracks the best position seen from the network and GPS providers. getCurrentBestLocation stays
 * null until a first fix arrives.
 */
public class LocalizacaoAtual implements LocationListener {

    private Context context;
    private LocationManager locationManager;
    private Location currentBestLocation;
    private int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 1;
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int HALF_MINUTES = 1000 * 30;

    public LocalizacaoAtual(Context context) {
        this.context = context;
    }

    /**
     * Detaches this listener from both providers it was registered on, under the same
     * either-permission check used when registering.
     */
    public void encerrar(){

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            locationManager.removeUpdates(this);
        }
    }

    public void iniciarAtualizacaoDePosicao(){

        //Obtem o gerenciador de localizacao
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //Verifica se foi dada permissao de acesso a localizacao
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {

            //Solicita a permissao
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
        } else {

            //Inicia a melhor atualizacao
            iniciarMelhorLocalizacao();
        }
    }

    private void iniciarMelhorLocalizacao(){
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            //Usa as ultimas localizacoes conhecidas pela rede e pelo GPS como ponto de partida
            Location primeiraNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            makeUseOfNewLocation(primeiraNetwork);
            Location primeiraGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            makeUseOfNewLocation(primeiraGPS);

            //Solicita novas posicoes - adicione um listener a esse provedor
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    private void makeUseOfNewLocation(Location location){
        //Verifica se a nova posicao eh melhor em relacao a anterior encontrada
        if (location != null && isBetterLocation(location, currentBestLocation)){
            setCurrentBestLocation(location);
        }
    }

    public Location getCurrentBestLocation() {
        return currentBestLocation;
    }

    private void setCurrentBestLocation(Location currentBestLocation) {
        this.currentBestLocation = currentBestLocation;
    }

    protected boolean isBetterLocation(Location location, Location currentBestLocation) {

        //Sem posicao atual ou sem nova posicao para comparar, a nova eh considerada melhor
        if (currentBestLocation == null || location == null){
            return true;
        }

        //Agora podemos verificar o quao boa a nova eh
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // TWO_MINUTES is 120000 ms. A fix 150000 ms newer than the current best always wins, and
        // one 150000 ms older always loses, whatever their accuracy.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        //Se a nova for mais de dois minutos mais recente, eh melhor
        if(isSignificantlyNewer){
            return true;
        }
        //Se mais velha significativamente eh pior
        else if (isSignificantlyOlder){
            return false;
        }

        //Verifica a precisao em vez do tempo
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Verifica se a nova posicao veio do mesmo provedor
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determina a qualidade da localizacao
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    @Override
    public void onLocationChanged(Location location) {
        makeUseOfNewLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
