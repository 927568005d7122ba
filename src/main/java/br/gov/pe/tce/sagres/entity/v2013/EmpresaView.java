/*
 * Maps the same TCE.EMPRESAS table as Empresa, with id, numero and descricao but no administrative
 * unit link, so loading it never touches UnidadeGestoraAdm. getNamedQuery binds numero from the
 * given EmpresaView into the counting query declared on Empresa.
 */
package br.gov.pe.tce.sagres.entity.v2013;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(schema = "TCE", name = "EMPRESAS", uniqueConstraints = { @UniqueConstraint(columnNames = "NU_CODIGOEMPRESA") })
public class EmpresaView extends EntityTCE implements MyQuery {

	public EmpresaView() {
		super();
	}

	
	@Override
	public Query getNamedQuery(Object obj, EntityManager em) {

		// The cast throws ClassCastException for anything that is not an EmpresaView.
		EmpresaView empresa = (EmpresaView) obj;
		Query query;

		// Named queries belong to the whole persistence unit, so this resolves to the query
		// declared on Empresa. That query counts Empresa rows, which live in this same table.
		query = em.createNamedQuery("Empresa.naoDeveExistir");
		query.setParameter("numero", empresa.getNumero());

		return query;

	}

	@Id
	@Column(name = "ID_CODIGOEMPRESA", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Short id;

	@Column(name = "NU_CODIGOEMPRESA", nullable = false)
	@NotNull(message = "O código da empresa é obrigatório.")
	private Integer numero;

	@Column(name = "DE_DESCRICAOEMPRESA", nullable = false)
	@NotNull(message = "A descrição da empresa é de preenchimento obrigatório.")
	@Length(max = 30, message = "O tamanho máximo da descrição é: trinta caracteres.")
	private String descricao;

	public Integer getNumero() {
		return numero;
	}

	public void setNumero(Integer numero) {
		this.numero = numero;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Short getId() {
		return id;
	}

	public void setId(Short id) {
		this.id = id;
	}

}
