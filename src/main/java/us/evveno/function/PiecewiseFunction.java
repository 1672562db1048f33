/*
 * Represents cond(v1|c1, v2|c2, ...), a value chosen by the first condition that holds. values and
 * conditions are parallel lists matched by index, and simplify and substitute2 keep them aligned
 * while dropping pieces whose condition becomes FALSE. Differentiation maps each piece. The
 * single-argument operations inherited from DelegatingExpr (transformExpr, rebuild, rebuildWith
 * and limits) throw, since the node is built with a null argument.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EvalException;
import us.evveno.expr.Function;
import us.evveno.expr.Proposition;
import us.evveno.expr.SymbolRef;
import us.evveno.algebra.exprs.EmptySet;
import us.evveno.algebra.exprs.IntervalCollection;
import us.evveno.algebra.exprs.SetList;
import us.evveno.expr.node.FunctionNode;
import us.evveno.expr.node.NodeLists;
import us.evveno.a.number.BooleanConstant;
import us.evveno.a.number.NumericValue;
import us.evveno.expression.parse.LimitPoint;
import us.evveno.expression.parse.LimitValue;

public class PiecewiseFunction extends DelegatingExpr {
	/**
	 * Piece i is values.get(i), chosen when conditions.get(i) holds; both lists must have the same
	 * length.
	 */
	private List<Expr> values;
	private List<Proposition> conditions;

	@Override
	public us.evveno.expr.Expr substitute(SymbolRef variable, us.evveno.expr.Expr value) {
		return substitute2(variable, value);
	}

	@Override
	public Function evaluate(CalcContext context) {
		return evaluateRelation(context);
	}

	@Override
	public us.evveno.expr.Expr isNumeric() {
		return simplify();
	}

	public PiecewiseFunction(List<Expr> values, List<Proposition> conditions) {
		super("cond", null);
		this.values = values;
		this.conditions = conditions;
	}

	// Evaluates the first piece whose condition holds; set results are flattened.
	@Override
	public NumericValue evaluateRelation(CalcContext context) {
		List<NumericValue> namess = new ArrayList<NumericValue>();
		for (int i = 0; i < conditions.size(); i++) {
			// A condition counts only if it evaluates to the TRUE constant itself; any other
			// result moves on to the next piece.
			boolean result = conditions.get(i).evaluateRelation(context) == BooleanConstant.TRUE;
			if (result == true) {
				NumericValue formula = values.get(i).evaluateRelation(context);
				// A set result is expanded member by member: each member is transformed and, if it
				// is itself a set, flattened one level. The loop then stops at this first true
				// piece.
				if (formula instanceof IntervalCollection) {
					for (NumericValue val : ((IntervalCollection) formula).getName()) {
						val = transformValue(val);
						if (val instanceof IntervalCollection) {
							namess.addAll(((IntervalCollection) val).getName());
						} else {
							namess.add(val);
						}
					}
					break;
				} else {
					return transformValue(formula);
				}
			}
		}
		// With no true condition, the list is empty and an empty SetList is returned. A single
		// member is returned bare rather than as a one-element set.
		if (namess.size() == 1) {
			return namess.get(0);
		}
		return new SetList(namess);
	}

	@Override
	protected NumericValue transformValue(NumericValue formula) {
		// Identity here; evaluateRelation still routes each result through this hook.
		return formula;
	}

	@Override
	public Expr differentiate(SymbolRef variable) {
		// Differentiates each piece; the conditions are kept unchanged.
		List<Expr> dValues = new ArrayList<Expr>();
		for (int i = 0; i < values.size(); i++) {
			Expr dFormula = values.get(i).differentiate(variable);
			dValues.add(dFormula);
		}
		return new PiecewiseFunction(dValues, conditions);
	}

	@Override
	protected Expr transformExpr(Expr expr) throws EvalException {
		throw new EvalException("Not allowed");
	}

	@Override
	protected LimitValue evaluateWith(LimitValue value, LimitPoint point) throws EvalException {
		throw new EvalException("Not supported");
	}

	@Override
	public Expr simplify() {
		// Pieces whose condition simplifies to false are dropped.
		List<Proposition> simpleConditions = new ArrayList<Proposition>();
		for (int i = 0; i < conditions.size(); i++) {
			simpleConditions.add(conditions.get(i).normalize());
		}
		
		List<Expr> simpleValues = new ArrayList<Expr>();
		// j indexes the surviving conditions. Removing at j shifts the next condition into j, so j
		// advances only when a piece is kept. Example: conditions FALSE, x>0, FALSE keep only x>0
		// and its value.
		for (int i = 0, j = 0; i < values.size(); i++) {
			if (simpleConditions.get(j) == BooleanConstant.FALSE) {
				simpleConditions.remove(j);
			} else {
				simpleValues.add(values.get(i).simplify());
				j++;
			}
		}
		// If every condition was FALSE, nothing can be chosen and the empty set is returned.
		if (simpleValues.size() == 0) {
			return EmptySet.INSTANCE;
		} else {
			return new PiecewiseFunction(simpleValues, simpleConditions);
		}
	}

	@Override
	protected Expr rebuild(Expr expr) throws EvalException {
		throw new EvalException("Not allowed");
	}

	@Override
	public Expr substitute2(SymbolRef variable, us.evveno.expr.Expr derivative) {
		List<Proposition> simpleConditions = new ArrayList<Proposition>();
		for (int i = 0; i < conditions.size(); i++) {
			// Conditions are substituted but not normalized, so only those that come back as the
			// FALSE constant itself are dropped below.
			simpleConditions.add(conditions.get(i).substitute2(variable, derivative));
		}
		
		List<Expr> simpleValues = new ArrayList<Expr>();
		for (int i = 0, j = 0; i < values.size(); i++) {
			if (simpleConditions.get(j) == BooleanConstant.FALSE) {
				simpleConditions.remove(j);
			} else {
				simpleValues.add(values.get(i).substitute2(variable, derivative));
				j++;
			}		
		}
		if (simpleValues.size() == 0) {
			return EmptySet.INSTANCE;
		} else {
			return new PiecewiseFunction(simpleValues, simpleConditions);
		}
	}

	@Override
	@SneakyThrows
	protected Expr rebuildWith(Expr expr) {
		throw new EvalException("Not allowed");
	}

	public List<Expr> getValues() {
		return values;
	}

	public List<Proposition> getConditions() {
		return conditions;
	}

	@Override
	protected boolean evaluateAt(FunctionNode<?, ?> node) {
		if (node instanceof PiecewiseFunction) {
			PiecewiseFunction other = (PiecewiseFunction) node;
			// A structural test with List.equals, so element order matters and each element's
			// equals decides.
			return values.equals(other.values) && conditions.equals(other.conditions);
		}
		return false;
	}

	@Override
	protected boolean equivalentNode(FunctionNode<?, ?> node) {
		if (node instanceof PiecewiseFunction) {
			PiecewiseFunction other = (PiecewiseFunction) node;
			return NodeLists.equalLists(values, other.values) && NodeLists.equalLists(conditions, other.conditions);
		}
		return false;
	}


	@Override
	public int hashCode() {
		// Computed lazily and cached in hashCache. A combination that happens to hash to 0 is
		// recomputed on each call.
		if (hashCache == 0) {
			hashCache = values.hashCode() ^ conditions.hashCode();
		}
		return hashCache;
	}

	@Override
	public String format3(boolean unicode) {
		StringBuilder builder = new StringBuilder();
		// Prints name(v1|c1, v2|c2). appendTo below writes the same without spaces after the
		// commas, with each part at priority 11.
		builder.append(name);
		builder.append("(");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				builder.append(", ");
			}
			builder.append(values.get(i).format3(unicode));
			builder.append("|");
			builder.append(conditions.get(i).format3(unicode));
		}
		builder.append(")");
		return builder.toString();
	}

	@Override
	public void appendTo(StringBuilder builder, int priority) {
		builder.append(name);
		builder.append("(");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				builder.append(",");
			}
			values.get(i).appendTo(builder, 11);
			builder.append("|");
			conditions.get(i).appendTo(builder, 11);
		}
		builder.append(")");
	}
}
