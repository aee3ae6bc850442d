package cn.bratevik.bs.operator;

/**
 * Stand-in for the maker's search library, which no registry serves: the prefix operator.
 */
public class StartWith {
}
