package com.calranor.orion.monetisationcore.validation;

// A receipt validation with the Houston purchase server, run on a billing service's executor
public interface IHoustonValidation extends Runnable
{
}
