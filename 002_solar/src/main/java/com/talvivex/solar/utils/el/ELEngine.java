/*
 * Evaluates MVEL expressions against a variable map; is() narrows the result to a boolean.
 */
package com.talvivex.solar.utils.el;

import com.talvivex.solar.utils.UtilsException;

import java.io.Serializable;
import java.util.Map;

import org.mvel2.MVEL;
import org.mvel2.optimizers.OptimizerFactory;

/**
 * 本组件用于实现简单的动态条件运算组件（基于MVEL）；
 */

public class ELEngine {

	static {
		// Runs once when the class loads and sets MVEL's shared default optimizer to reflective
		// for all later compilation.
		OptimizerFactory.setDefaultOptimizer("reflective");
	}

    /**
     * 编译并执行表达式
     *
     * @param expr 表达式
     * @param ctx  表达式运行期间使用
     */
    public static Object eval(String expr, Map<String, Object> ctx) {
        // The expression is compiled again on every call; nothing is cached.
        Serializable compiled = MVEL.compileExpression(expr);
        return MVEL.executeExpression(compiled, ctx);
    }

    /**
     * 执行表达式并返回其Boolean结果，返回值不是Boolean类型时抛出UtilsException
     * @param expr
     * @param ctx
     */
    public static boolean is(String expr, Map<String, Object> ctx) {
        Object obj = eval(expr, ctx);
        // A null result also fails this test and throws.
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        throw new UtilsException("expression[{}] return value is not boolean!", expr);
    }
}
