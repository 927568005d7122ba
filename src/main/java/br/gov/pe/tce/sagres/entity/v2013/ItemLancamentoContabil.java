/*
 * Maps one row of TCE.ITEMLANCAMENTOCONTABIL: an item tied to an Empresa, a LancamentoContabil and
 * a PlanoContas, with natureza, historico, reference year and month, and a BigDecimal
 * valorLancado. Besides the JPA and validation annotations, the fields carry importacao
 * annotations whose inicio and fim values form contiguous spans from 1 to 185. numeroLancamento
 * and codigoReduzidoConta are not stored: inicializaTransientes copies them from the two
 * associations, and toString prints them. getNamedQuery counts the stored items that share the
 * same three associated ids.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Entity
@Table(schema = "TCE", name = "ITEMLANCAMENTOCONTABIL")
@NamedQueries({ @NamedQuery(name = "ItemLancamentoContabil.orderById", query = "select e from ItemLancamentoContabil e order by id "),
		@NamedQuery(name = "ItemLancamentoContabil.naoDeveExistir", query = "select count(*) from ItemLancamentoContabil obj where obj.empresa.id = :codigoEmpresa"
				+ " and obj.lancamentoContabil.id = :codigoLancamentoContabil and obj.planoContas.id = :codigoPlanoContas") })
public class ItemLancamentoContabil extends EntityTCE implements MyQuery {

	public ItemLancamentoContabil() {
		super();
	}

	@Override
	public Query getNamedQuery(Object obj, EntityManager em) {

		ItemLancamentoContabil itemLancamentoContabil = (ItemLancamentoContabil) obj;
		Query query;

		query = em.createNamedQuery("ItemLancamentoContabil.naoDeveExistir");
		// getEmpresa, getLancamentoContabil and getPlanoContas must all be non-null on the
		// argument. Otherwise the chained getId throws NullPointerException before any query is
		// returned.
		query.setParameter("codigoEmpresa", itemLancamentoContabil.getEmpresa().getId());
		query.setParameter("codigoLancamentoContabil", itemLancamentoContabil.getLancamentoContabil().getId());
		query.setParameter("codigoPlanoContas", itemLancamentoContabil.getPlanoContas().getId());

		return query;

	}

	@Id
	@Column(name = "ID_ITEMLANCAMENTOCONTABIL", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Lazy, so the Empresa row is not loaded with the item. The join uses the surrogate id column,
	// not numero.
	@ManyToOne(targetEntity = Empresa.class, fetch = FetchType.LAZY)
	@NotNull(message = "A empresa é obrigatória.")
	@ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_EMPRESA")
	@JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
	@MapeamentoDireto(
			inicio = 1,
			fim = 2,
			mapeamento = "numero",
			typeParametroMapeamento = Integer.class,
			classeAlvo = Empresa.class,
			nomeCampo = "Código da empresa"
	)
	private Empresa empresa;

	@ManyToOne(targetEntity = LancamentoContabil.class, fetch = FetchType.LAZY)
	@NotNull(message = "O lançamento contábil é obrigatório.")
	@ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_LANCAMENTOCONTABIL")
	@JoinColumn(name = "ID_LANCAMENTOCONTABIL", referencedColumnName = "ID_LANCAMENTOCONTABIL", nullable = false)
	@MapeamentoIndireto
	private LancamentoContabil lancamentoContabil;

	@ManyToOne(targetEntity = PlanoContas.class, fetch = FetchType.LAZY)
	@NotNull(message = "O plano de conta é obrigatório.")
	@ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_PLANOCONTAS")
	@JoinColumn(name = "ID_PLANOCONTAS", referencedColumnName = "ID_PLANOCONTAS", nullable = false)
	@MapeamentoIndireto
	private PlanoContas planoContas;

	// Not persisted. The span 3 to 10 is eight positions inclusive, the same characters
	// montaIdentificadorRegistro reads with substring(2,10), because Java counts from index 0.
	@Transient
	@AtributoChave(
			inicio = 3,
			fim = 10,
			classeAlvo = LancamentoContabil.class,
			mapeamento = "numeroLancamento",
			nomeCampo = "Número do Lançamento ou Movimento"
	)
	private String numeroLancamento;

	// Not persisted. The span 11 to 18 matches substring(10,18). The value equals
	// planoContas.getCodigoReduzido() once inicializaTransientes has run.
	@Transient
	@AtributoChave(
			inicio = 11,
			fim = 18,
			classeAlvo = PlanoContas.class,
			mapeamento = "codigoReduzido",
			nomeCampo = "Código Reduzido da Conta"
	)
	private Integer codigoReduzidoConta;

	// The span 19 to 19 is a single position, which agrees with the one-character @Length limit.
	@Column(name = "TP_NATUREZA")
	@NotNull(message = "A natureza do item é obrigatório.")
	@Length(max = 1, message = "O tamanho máximo da natureza é: um caracter")
	@AtributoSimples(inicio = 19, fim = 19, nomeCampo = "Natureza dos Itens")
	private String natureza;

	// Unlike its neighbours, this field has no position annotation, so its value arrives through
	// setAnoReferencia. @Range accepts 2000 to 2020 inclusive, so 2021 fails validation.
	@Column(name = "DT_ANOREFERENCIA")
	@NotNull(message = "O ano de referência é obrigatório.")
	@Range(min = 2000, max = 2020, message = "Ano de referência inválido.")
	private Short anoReferencia;

	// Also filled only through its setter. @Range allows 1 to 12.
	@Column(name = "DT_MESREFERENCIA")
	@NotNull(message = "O mês de referência é obrigatório.")
	@Range(min = 1, max = 12, message = "Mês de referência inválido.")
	private Short mesReferencia;

	// The span 20 to 169 is 150 positions inclusive, equal to the @Length maximum, so the layout
	// and the limit agree.
	@Column(name = "TP_HISTORICO")
	@NotNull(message = "O histórico é obrigatório.")
	@Length(max = 150, message = "O tamanho máximo do histórico é: 150 caracteres")
	@AtributoSimples(inicio = 20, fim = 169, nomeCampo = "Histórico dos Itens")
	private String historico;

	// The span 170 to 185 is 16 positions. BigDecimal keeps the amount free of the binary rounding
	// a double would introduce.
	@Column(name = "VL_VALORLANCADO")
	@NotNull(message = "O valor lançado é obrigatório.")
	@AtributoSimples(inicio = 170, fim = 185, nomeCampo = "Valor lançado")
	@Somar
	private BigDecimal valorLancado;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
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

	public LancamentoContabil getLancamentoContabil() {
		return lancamentoContabil;
	}

	public void setLancamentoContabil(LancamentoContabil lancamentoContabil) {
		this.lancamentoContabil = lancamentoContabil;
	}

	public Short getMesReferencia() {
		return mesReferencia;
	}

	public void setMesReferencia(Short mesReferencia) {
		this.mesReferencia = mesReferencia;
	}

	public PlanoContas getPlanoContas() {
		return planoContas;
	}

	public void setPlanoContas(PlanoContas planoContas) {
		this.planoContas = planoContas;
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

	// Preenche os campos transientes a partir do plano de contas e do lançamento associados
	public void inicializaTransientes() {
		if (planoContas != null) {
			codigoReduzidoConta = planoContas.getCodigoReduzido();
		}
		if (lancamentoContabil != null) {
			numeroLancamento = lancamentoContabil.getNumeroLancamento();
		}
	}

	// Identifica o registro pelo número do lançamento e pelo código reduzido da linha do arquivo
	public String montaIdentificadorRegistro(String row) {
		// For a row of at least 18 characters, substring(2,10) takes indexes 2 to 9 and
		// substring(10,18) takes indexes 10 to 17. A shorter or null row throws inside the try,
		// and the catch returns the whole row instead.
		try{
			return " Lançamento contábil " + row.substring(2,10) + ", Código reduzido " + row.substring(10,18);
		}catch (Exception ex){
			return "Linha do Arquivo [" + row + "]";
		}
	}
	@Override
	public String toString() {
		// String concatenation prints the text null for a key field until inicializaTransientes or
		// a setter has filled it.
		return "Lançamento Contábil: " + getNumeroLancamento() + ",Código reduzido: " + getCodigoReduzidoConta();
	}

}
