package br.com.cyrerel.inquire.entity;

/**
 * The signed-in interviewer. E-mail and password go with the sign-in, which the server answers with
 * the user's codigo and the codigoCliente of the customer it works for; later calls carry the
 * e-mail and that codigo, and the password is not kept.
 */
public class UserLogin extends BaseEntity {

    private static final long serialVersionUID = 6420186958812045583L;

    private String email;
    private String senha;
    private String codigo;
    private String codigoCliente;

    public UserLogin() {
    }

    public UserLogin(String email, String senha) {
        this.email = email;
        this.senha = senha;
    }

    public String getEmail() {
        return email;
    }

    public String getSenha() {
        return senha;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }
}
