package com.zy16163.cloudphone.core;

/**
 * Declares no members; all behavior comes from OptionedConverter.
 */
public abstract class AbstractAppender  extends OptionedConverter  {


}
