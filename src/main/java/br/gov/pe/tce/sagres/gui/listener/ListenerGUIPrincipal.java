package br.gov.pe.tce.sagres.gui.listener;

import br.gov.pe.tce.sagres.gui.Principal;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The main window's X asks, through Principal.sair, before ending the program.
 */
public class ListenerGUIPrincipal extends WindowAdapter {

    private final Principal principal;

    public ListenerGUIPrincipal(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        principal.sair();
    }
}
