/*
 * Holds a single filled-in questionnaire: the Questionario it follows, start and end dates,
 * concluded flag, a justification for leaving it incomplete, the device location, and its Resposta
 * list. It is serialized through BaseEntity's Gson, so dates use that format and null fields are
 * left out of the JSON.
 */
package br.com.cyrerel.inquire.entity;

import java.util.Date;
import java.util.List;

/**
 * One application of a Questionario: when it was made, where, whether it is concluded, and its
 * answers.
 */
public class AplicacaoQuestionario extends BaseEntity {

    private static final long serialVersionUID = 2457091796430357723L;

    private Date dataInicio;
    private Date dataFim;
    private boolean concluido;
    private String justificativaQuestionarioNaoCompleto;
    /**
     * The location fields are boxed, so they can be null when no position was recorded, unlike the
     * primitive concluido, which defaults to false.
     */
    private Float accuracy;
    private Double altitude;
    private Double latitude;
    private Double longitude;
    private Questionario questionario;
    /**
     * Null until set; it is not created empty by the constructors.
     */
    private List<Resposta> respostas;

    public AplicacaoQuestionario() {
    }

    /**
     * Builds a reference to a stored application by its id only. All other fields stay null or
     * false.
     */
    public AplicacaoQuestionario(long id) {
        this.id = id;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public boolean isConcluido() {
        return concluido;
    }

    public void setConcluido(boolean concluido) {
        this.concluido = concluido;
    }

    public String getJustificativaQuestionarioNaoCompleto() {
        return justificativaQuestionarioNaoCompleto;
    }

    public void setJustificativaQuestionarioNaoCompleto(String justificativaQuestionarioNaoCompleto) {
        this.justificativaQuestionarioNaoCompleto = justificativaQuestionarioNaoCompleto;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Questionario getQuestionario() {
        return questionario;
    }

    public void setQuestionario(Questionario questionario) {
        this.questionario = questionario;
    }

    public List<Resposta> getRespostas() {
        return respostas;
    }

    public void setRespostas(List<Resposta> respostas) {
        this.respostas = respostas;
    }
}
