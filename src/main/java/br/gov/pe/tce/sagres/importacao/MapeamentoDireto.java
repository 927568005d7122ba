package br.gov.pe.tce.sagres.importacao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An association filled with the classeAlvo row whose property mapeamento equals columns inicio to
 * fim, converted to typeParametroMapeamento.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MapeamentoDireto {

    int inicio();

    int fim();

    String mapeamento();

    Class<?> typeParametroMapeamento();

    Class<?> classeAlvo();

    String nomeCampo();
}
