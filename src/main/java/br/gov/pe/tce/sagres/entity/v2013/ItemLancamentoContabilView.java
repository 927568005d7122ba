/*
 * Maps the same TCE.ITEMLANCAMENTOCONTABIL table as ItemLancamentoContabil, but every @Column and
 * both lazy join columns are marked insertable = false and updatable = false. JPA therefore loads
 * those values but never writes them, and only the empresa join column keeps the writable default.
 * codigoReduzidoConta is read here from its own column, and the company is fetched eagerly as an
 * EmpresaView. getNamedQuery reuses the entity's counting query, and inicializaTransientes
 * overwrites the two key fields from the lazy associations.
 */
package br.gov.pe.tce.sagres.entity.v2013;

import br.gov.pe.tce.sagres.importacao.AtributoChave;
import br.gov.pe.tce.sagres.importacao.AtributoSimples;
import br.gov.pe.tce.sagres.importacao.MapeamentoDireto;
import br.gov.pe.tce.sagres.importacao.MapeamentoIndireto;
import br.gov.pe.tce.sagres.importacao.Somar;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Entity
@Table(schema = "TCE", name = "ITEMLANCAMENTOCONTABIL")
public class ItemLancamentoContabilView extends EntityTCE implements MyQuery {

	public ItemLancamentoContabilView() {
		super();
	}

	@Override
	public Query getNamedQuery(Object obj, EntityManager em) {

		ItemLancamentoContabilView itemLancamentoContabil = (ItemLancamentoContabilView) obj;
		Query query;

		// Named queries belong to the persistence unit, so this resolves to the query declared on
		// ItemLancamentoContabil. It counts rows of that entity, which share this table.
		query = em.createNamedQuery("ItemLancamentoContabil.naoDeveExistir");
		// The EmpresaView, LancamentoContabil and PlanoContas on the argument must all be
		// non-null, or the chained getId throws NullPointerException.
		query.setParameter("codigoEmpresa", itemLancamentoContabil.getEmpresa().getId());
		query.setParameter("codigoLancamentoContabil", itemLancamentoContabil.getLancamentoContabil().getId());
		query.setParameter("codigoPlanoContas", itemLancamentoContabil.getPlanoContas().getId());
		return query;
	}

	/**
	 * With insertable = false the id never appears in an INSERT. The IDENTITY strategy leaves the
	 * value to the database in any case.
	 */
	@Id
	@Column(name = "ID_ITEMLANCAMENTOCONTABIL", nullable = false, insertable = false, updatable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The span 3 to 10 is eight positions inclusive, the same characters that substring(2,10)
	 * reads in montaIdentificadorRegistro.
	 */
	@AtributoChave(
			inicio = 3,
			fim = 10,
			classeAlvo = LancamentoContabil.class,
			mapeamento = "numeroLancamento",
			nomeCampo = "Número do Lançamento ou Movimento"
	)
	private String numeroLancamento;

	/**
	 * Read-only join: the foreign key is only loaded, so pointing this field at another
	 * LancamentoContabil does not change the stored column.
	 */
	@ManyToOne(targetEntity = LancamentoContabil.class, fetch = FetchType.LAZY)
	@NotNull(message = "O lançamento contábil é obrigatório.")
	@ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_LANCAMENTOCONTABIL")
	@JoinColumn(name = "ID_LANCAMENTOCONTABIL", referencedColumnName = "ID_LANCAMENTOCONTABIL", nullable = false, insertable = false, updatable = false)
	@MapeamentoIndireto
	private LancamentoContabil lancamentoContabil;

	@ManyToOne(targetEntity = PlanoContas.class, fetch = FetchType.LAZY)
	@NotNull(message = "O plano de conta é obrigatório.")
	@ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_PLANOCONTAS")
	@JoinColumn(name = "ID_PLANOCONTAS", referencedColumnName = "ID_PLANOCONTAS", nullable = false, insertable = false, updatable = false)
	@MapeamentoIndireto
	private PlanoContas planoContas;

	/**
	 * Unlike in the entity, this value comes from a stored column. inicializaTransientes still
	 * replaces it with planoContas.getCodigoReduzido() whenever planoContas is non-null.
	 */
	@Column(name = "NU_CODIGOREDUZIDOCONTA", insertable = false, updatable = false)
	@AtributoChave(
			inicio = 11,
			fim = 18,
			classeAlvo = PlanoContas.class,
			mapeamento = "codigoReduzido",
			nomeCampo = "Código Reduzido da Conta"
	)
	private Integer codigoReduzidoConta;

	@Column(name = "TP_NATUREZA", insertable = false, updatable = false)
	@NotNull(message = "A natureza do item é obrigatório.")
	@Length(max = 1, message = "O tamanho máximo da natureza é: um caracter")
	@AtributoSimples(inicio = 19, fim = 19, nomeCampo = "Natureza dos Itens")
	private String natureza;

	@Column(name = "DT_ANOREFERENCIA", insertable = false, updatable = false)
	@NotNull(message = "O ano de referência é obrigatório.")
	@Range(min = 2000, max = 2020, message = "Ano de referência inválido.")
	private Short anoReferencia;

	@Column(name = "DT_MESREFERENCIA", insertable = false, updatable = false)
	@NotNull(message = "O mês de referência é obrigatório.")
	@Range(min = 1, max = 12, message = "Mês de referência inválido.")
	private Short mesReferencia;

	@Column(name = "TP_HISTORICO", insertable = false, updatable = false)
	@NotNull(message = "O histórico é obrigatório.")
	@Length(max = 150, message = "O tamanho máximo do histórico é: 150 caracteres")
	@AtributoSimples(inicio = 20, fim = 169, nomeCampo = "Histórico dos Itens")
	private String historico;

	/**
	 * The span 170 to 185 is 16 positions. Like the other read-only columns here, it is loaded but
	 * never written.
	 */
	@Column(name = "VL_VALORLANCADO", insertable = false, updatable = false)
	@NotNull(message = "O valor lançado é obrigatório.")
	@AtributoSimples(inicio = 170, fim = 185, nomeCampo = "Valor lançado")
	@Somar
	private BigDecimal valorLancado;

	@ManyToOne(targetEntity = EmpresaView.class, fetch = FetchType.EAGER)
	@ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_EMPRESA")
	@JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
	@MapeamentoDireto(inicio = 1, fim = 2, mapeamento = "numero", typeParametroMapeamento = Integer.class, classeAlvo = Empresa.class, nomeCampo = "Código da empresa")
	private EmpresaView empresa;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Short getAnoReferencia() {
		return anoReferencia;
	}

	public void setAnoReferencia(Short anoReferencia) {
		this.anoReferencia = anoReferencia;
	}

	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}

	public Short getMesReferencia() {
		return mesReferencia;
	}

	public void setMesReferencia(Short mesReferencia) {
		this.mesReferencia = mesReferencia;
	}

	public BigDecimal getValorLancado() {
		return valorLancado;
	}

	public void setValorLancado(BigDecimal valorLancado) {
		this.valorLancado = valorLancado;
	}

	public Integer getCodigoReduzidoConta() {
		return codigoReduzidoConta;
	}

	public void setCodigoReduzidoConta(Integer codigoReduzidoConta) {
		this.codigoReduzidoConta = codigoReduzidoConta;
	}

	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
	}

	public String getNumeroLancamento() {
		return numeroLancamento;
	}

	public void setNumeroLancamento(String numeroLancamento) {
		this.numeroLancamento = numeroLancamento;
	}

	public LancamentoContabil getLancamentoContabil() {
		return lancamentoContabil;
	}

	public void setLancamentoContabil(LancamentoContabil lancamentoContabil) {
		this.lancamentoContabil = lancamentoContabil;
	}

	public PlanoContas getPlanoContas() {
		return planoContas;
	}

	public void setPlanoContas(PlanoContas planoContas) {
		this.planoContas = planoContas;
	}

	// Identifica o registro pelo número do lançamento e pelo código reduzido da linha do arquivo
	public String montaIdentificadorRegistro(String row) {
		// A row shorter than 18 characters, or a null row, makes substring throw, and the catch
		// echoes the whole row. A longer row gives indexes 2 to 9 and 10 to 17.
		try{
			return " Lançamento contábil " + row.substring(2,10) + ", Código reduzido " + row.substring(10,18);
		}catch (Exception ex){
			return "Linha do Arquivo [" + row + "]";
		}
	}

	public EmpresaView getEmpresa() {
		return empresa;
	}

	public void setEmpresa(EmpresaView empresa) {
		this.empresa = empresa;
	}
	@Override
	public String toString() {
		// Concatenation prints the text null for a key field that has not been loaded or filled
		// yet.
		return "Lançamento Contábil: " + getNumeroLancamento() + ",Código reduzido: " + getCodigoReduzidoConta();
	}

	// Preenche os campos de chave a partir do plano de contas e do lançamento associados
	public void inicializaTransientes() {
		// Both associations are lazy, so this may load rows and may need an open persistence
		// context. A null association leaves the current value, including a stored
		// codigoReduzidoConta, unchanged.
		if (planoContas != null) {
			codigoReduzidoConta = planoContas.getCodigoReduzido();
		}
		if (lancamentoContabil != null) {
			numeroLancamento = lancamentoContabil.getNumeroLancamento();
		}
	}
}
