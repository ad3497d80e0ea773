/*
 * Runs Bean Validation on an object for the given groups and throws EIPException with one
 * violation message if any constraint fails.
 */
package com.torritro.ishare.eip.admin.common.validator;

import com.torritro.ishare.eip.admin.common.exception.EIPException;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * hibernate-validator校验,第一条不通过的消息作为异常抛出
 */
public class ValidatorUtils {
    /**
     * A single validator built once is shared by all calls.
     */
    private static final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    public static void validateEntity(Object object, Class<?>... groups) {
        Set<ConstraintViolation<Object>> violations = validator.validate(object, groups);
        if (!violations.isEmpty()) {
            // The violations come as a Set, so with several failures the API does not fix which
            // message is reported.
            throw new EIPException(violations.iterator().next().getMessage());
        }
    }
}
