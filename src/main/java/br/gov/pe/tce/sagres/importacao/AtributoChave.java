package br.gov.pe.tce.sagres.importacao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field read like AtributoSimples whose value finds the classeAlvo row whose property mapeamento
 * equals it. That row goes into the MapeamentoIndireto field of type classeAlvo.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AtributoChave {

    int inicio();

    int fim();

    Class<?> classeAlvo();

    String mapeamento();

    String nomeCampo();
}
