package br.gov.pe.tce.sagres.entity.v2013;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * Base of every entity. Serializable because the export writes the rows themselves.
 */
@MappedSuperclass
public abstract class EntityTCE implements Serializable {

    // Identifica, nas mensagens da importação, a linha do arquivo que gerou o registro
    public String montaIdentificadorRegistro(String row) {
        return "Linha do Arquivo [" + row + "]";
    }

    // Preenche os campos que não são gravados antes da validação
    public void inicializaTransientes() {
    }
}
