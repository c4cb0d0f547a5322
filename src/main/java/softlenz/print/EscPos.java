package softlenz.print;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class EscPos {

	/**
	 * The names of the print services installed on this machine.
	 */
	public static String[] getAvailablePrinters() {
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String[] nomes = new String[services.length];
		for (int i = 0; i < services.length; i++) {
			nomes[i] = services[i].getName();
		}
		return nomes;
	}

	/**
	 * Returns null when no print service has this name.
	 */
	public static PrintService getPrinter(String nome) {
		for (PrintService p : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (p.getName().equals(nome)) {
				return p;
			}
		}
		return null;
	}
}
