package renrenix.local;

/**
 * A setting of a Command: its properties key (variavel), its value and the default used when the
 * value is empty.
 */
public class Parametro {

	public String variavel;
	public String valor = null;
	public Object valorDefault;

	public Parametro(String variavel, String label, String tipo, Object valorDefault, boolean obrigatorio) {
		this.variavel = variavel;
		this.valorDefault = valorDefault;
	}

	public Parametro setValor(String valor) {
		this.valor = valor;
		return this;
	}
}
