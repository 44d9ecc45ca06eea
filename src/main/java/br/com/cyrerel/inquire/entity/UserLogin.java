package br.com.cyrerel.inquire.entity;

/**
 * The signed-in interviewer. E-mail and password go with every call to the server, which answers
 * the sign-in with the user's codigo and the codigoCliente of the customer it works for.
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

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }
}
