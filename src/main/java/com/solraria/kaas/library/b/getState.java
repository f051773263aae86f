/*
 * An Executor with no members of its own; the commands here take it as their first constructor
 * argument and pass it to Command.
 */
package com.solraria.kaas.library.b;

import java.util.concurrent.Executor;

public interface getState extends Executor
{
}
