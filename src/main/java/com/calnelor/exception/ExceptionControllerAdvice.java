/*
 * Turns exceptions thrown from controllers into an ErrorResponse body holding an error code and a
 * message, and picks the HTTP status per exception type. Spring chooses the handler whose declared
 * type is closest to the thrown exception. So subclasses such as EmptyResultDataAccessException or
 * DataIntegrityViolationException get their own handlers ahead of the DataAccessException one, and
 * the Exception handler takes whatever is left. Some handlers unwrap the cause and call another
 * handler of this class directly. Most framework and persistence errors answer 400, unknown routes
 * answer 404, the catch-all answers 500, and exceptions that carry their own status keep it.
 */
package com.calnelor.exception;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.calnelor.exception.code.Rep;
import com.calnelor.tenant.core.exception.CodeException;
import com.calnelor.tenant.core.exception.response.ErrorResponse;

import io.geewit.core.exception.NotFoundException;
import io.geewit.core.exception.ProcessedException;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityNotFoundException;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.hibernate.PropertyValueException;
import org.hibernate.exception.DataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.orm.jpa.JpaObjectRetrievalFailureException;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * Limited to beans annotated with RestController or Controller.
 */
@ControllerAdvice(annotations = {RestController.class, Controller.class})
public class ExceptionControllerAdvice {
    private static final Logger logger = LoggerFactory.getLogger(ExceptionControllerAdvice.class);

    // Both the status and the code come from the exception itself, and its message is passed
    // through unchanged.
    @ResponseBody
    @ExceptionHandler(CodeException.class)
    public ResponseEntity<ErrorResponse> processException(CodeException e) {
        String message = e.getMessage();
        logger.warn("CodeException:" + message);
        int httpStatus = e.getHttpStatus();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(e.getCode(), message));
    }

    // Mapped like CodeException: the exception's own status and code, with its message as is.
    @ResponseBody
    @ExceptionHandler(ProcessedException.class)
    public ResponseEntity<ErrorResponse> processExcepton(ProcessedException e) {
        String message = e.getMessage();
        logger.warn("ProcessedException:" + message);
        int httpStatus = e.getHttpStatus();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(e.getCode(), message));
    }

    // This one also supplies its own status rather than a fixed 404.
    @ResponseBody
    @ExceptionHandler(NotFoundException.class)
    public ResponseEntity<ErrorResponse> processExcepton(NotFoundException e) {
        String message = e.getMessage();
        logger.warn("NotFoundException:" + message);
        int httpStatus = e.getHttpStatus();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(e.getCode(), message));
    }

    @ResponseBody
    @ExceptionHandler(NoHandlerFoundException.class)
    public ResponseEntity<ErrorResponse> processException(NoHandlerFoundException e) {
        String code = Rep.CommonCode.NOT_EXIST;
        String message = e.getMessage();
        logger.warn("NoHandlerFoundException:" + message);
        int httpStatus = HttpStatus.NOT_FOUND.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<ErrorResponse> processException(MethodArgumentNotValidException e) {
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        String message;
        int httpStatus;
        // A null exception gives 500 with the text unknown instead of failing inside the handler.
        if (e != null) {
            BindingResult bindingResult = e.getBindingResult();

            // Sorts a copy, so the binding result's own list is left untouched.
            List<FieldError> errors = new ArrayList<>(bindingResult.getFieldErrors());
            // Sorting by message and then by field keeps the text stable between requests. For
            // example, errors on name and age that both say must not be null come out as agemust
            // not be null,namemust not be null: field and message are joined with no separator,
            // and entries are separated by commas.
            Collections.sort(errors,
                    Comparator.<FieldError, String>comparing(DefaultMessageSourceResolvable::getDefaultMessage)
                            .thenComparing(FieldError::getField));
            final StringBuilder messageBuilder = new StringBuilder();
            for(Iterator<FieldError> iterator = errors.iterator(); iterator.hasNext(); ) {
                FieldError error = iterator.next();
                messageBuilder.append(error.getField()).append(error.getDefaultMessage());
                if (iterator.hasNext()) {
                    messageBuilder.append(",");
                }
            }
            // With no field errors, for example when only object-level errors exist, the builder
            // stays empty and the generic text is used.
            if (messageBuilder.length() == 0) {
                message = "参数格式错误";
            } else {
                message = messageBuilder.toString();
            }

            httpStatus = HttpStatus.BAD_REQUEST.value();
        } else {
            message = "unknown";
            httpStatus = HttpStatus.INTERNAL_SERVER_ERROR.value();
        }
        logger.warn("message: {}, httpStatus: {}", message, httpStatus);
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(MissingServletRequestParameterException.class)
    public ResponseEntity<ErrorResponse> processExeption(MissingServletRequestParameterException e) {
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        // The framework's message, which names the missing parameter, is returned as is.
        String message = e.getMessage();
        logger.warn("MissingServletRequestParameterException: " + message);
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(InvalidParameterException.class)
    public ResponseEntity<ErrorResponse> processException(InvalidParameterException e) {
        String message = e.getMessage();
        logger.warn("InvalidParameterException: " + message);
        String code = Rep.CommonCode.PARAM_UNKOWN;
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<ErrorResponse> processException(IllegalArgumentException e) {
        String message = e.getMessage();
        logger.warn("IllegalArgumentException:" + message);
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    public ResponseEntity<ErrorResponse> processException(MethodArgumentTypeMismatchException e) {
        String code = Rep.CommonCode.PARAM_UNKOWN;
        String message = "参数错误";
        // The conversion details only go to the log; the client gets a fixed text.
        logger.warn(message + ":"  + e.getMessage());
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    public ResponseEntity<ErrorResponse> processException(HttpMediaTypeNotSupportedException e) {
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        String message = "不支持的MediaType";
        // An unsupported content type is reported as a parameter format error with a fixed text,
        // and the details are only logged.
        logger.warn(message + ":"  + e.getMessage());
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity<ErrorResponse> processException(ConstraintViolationException e) {
        Set<ConstraintViolation<?>> constraintViolations = e.getConstraintViolations();
        // Each violation becomes its property path followed by its message, joined with commas;
        // for example save.arg0.name with must not be null gives save.arg0.namemust not be null.
        // Unlike the field-error handler, these are not sorted, so the order follows the set's
        // iteration.
        String message = constraintViolations.stream()
                .map(v -> v.getPropertyPath() + v.getMessage())
                .collect(Collectors.joining(","));
        logger.warn("ConstraintViolationException: " + message);
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(DataIntegrityViolationException.class)
    public ResponseEntity<ErrorResponse> processException(DataIntegrityViolationException e) {
        // Only the direct cause is checked, one level deep. A Hibernate constraint violation, a
        // data error or a property value error goes to its own handler; anything else ends in the
        // generic 500 handler.
        logger.warn("触发数据库校验错误:" + e.getMessage());
        if (e.getCause() instanceof org.hibernate.exception.ConstraintViolationException) {
            // The Hibernate class is written out in full because the imported
            // ConstraintViolationException is the javax.validation one.
            return processException((org.hibernate.exception.ConstraintViolationException) e.getCause());
        } else if (e.getCause() instanceof DataException) {
            return processException((DataException) e.getCause());
        } else if (e.getCause() instanceof PropertyValueException) {
            return processException((PropertyValueException) e.getCause());
        }
        // The cast selects the Exception overload; without it, the call would resolve back to this
        // same method and recurse.
        return processException((Exception) e);
    }


    @ResponseBody
    @ExceptionHandler(PropertyValueException.class)
    public ResponseEntity<ErrorResponse> processException(PropertyValueException e) {
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        // The reply names the entity and property that Hibernate reported.
        String message = "缺少必填参数(entity:" + e.getEntityName() + ", property:" + e.getPropertyName() + ")错误";
        logger.warn(message + ":"  + e.getMessage());
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(DataException.class)
    public ResponseEntity<ErrorResponse> processException(DataException e) {
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        String message = "sql参数错误";
        // The failing SQL is only logged; the client gets a fixed text.
        logger.warn(message + ", sql:" + e.getSQL() + e.getMessage());
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(org.hibernate.exception.ConstraintViolationException.class)
    public ResponseEntity<ErrorResponse> processException(org.hibernate.exception.ConstraintViolationException e) {
        String code = Rep.CommonCode.EXIST_RESOURCE;
        // A null constraint name is concatenated as the text null.
        String message = e.getConstraintName() + "参数唯一错误";
        logger.warn(message + ":"  + e.getMessage());
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(EmptyResultDataAccessException.class)
    public ResponseEntity<ErrorResponse> processException(EmptyResultDataAccessException e) {
        String code = Rep.CommonCode.NOT_EXIST;
        String message = "数据返回数量0错误";
        logger.warn(message + ":"  + e.getMessage());
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(IncorrectResultSizeDataAccessException.class)
    public ResponseEntity<ErrorResponse> processException(IncorrectResultSizeDataAccessException e) {
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        String message = "数据返回数量>1错误";
        logger.warn(message + ":"  + e.getMessage());
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(JpaObjectRetrievalFailureException.class)
    public ResponseEntity<ErrorResponse> processException(JpaObjectRetrievalFailureException e) {
        String message;
        String code;
        // A cause of EntityNotFoundException maps to NOT_EXIST; any other cause is reported as a
        // logic error. Both answer 400.
        if (e.getCause() != null && e.getCause() instanceof EntityNotFoundException) {
            message = "找不到实体";
            code = Rep.CommonCode.NOT_EXIST;
        } else {
            message = "参数错误";
            code = Rep.CommonCode.PARAM_LOGIC_WRONG;
        }
        logger.warn(message + ":"  + e.getMessage());
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(DataAccessException.class)
    public ResponseEntity<ErrorResponse> processException(DataAccessException e) {
        // An IllegalArgumentException wrapped by the data layer is answered as a plain illegal
        // argument.
        if (e.getCause() instanceof IllegalArgumentException) {
            return processException((IllegalArgumentException) e.getCause());
        }
        String code = Rep.CommonCode.EXIST_RESOURCE;
        String message = "数据获取错误";
        logger.warn(message + ":"  + e.getMessage(), e);
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<ErrorResponse> processException(HttpMessageNotReadableException e) {
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        String message = "参数格式错误!";
        logger.warn(message + ":" + e.getMessage());
        int httpStatus = HttpStatus.BAD_REQUEST.value();
        // When a value could not be converted, one segment per path element is appended, naming
        // the field, the target type and the submitted value. For example {"age":"abc"} for an
        // Integer field gives 参数格式错误!参数名：age 输入不合法，需要的是 java.lang.Integer 类型，提交的值是：abc. Every
        // segment of a nested path repeats the same type and value; other causes keep only the
        // fixed text.
        if (e.getCause() instanceof InvalidFormatException) {
            InvalidFormatException e1 = (InvalidFormatException) e.getCause();
            List<JsonMappingException.Reference> path = e1.getPath();
            for (JsonMappingException.Reference reference: path) {
                message = message
                        + "参数名：" + reference.getFieldName() + " 输入不合法，需要的是 "
                        + e1.getTargetType().getName() + " 类型，提交的值是："
                        + e1.getValue().toString();
            }
        }
        return ResponseEntity.status(httpStatus).body(ErrorResponse.fail(code, message));
    }

    @ResponseBody
    @ExceptionHandler(BindException.class)
    public ResponseEntity<ErrorResponse> processException(BindException e) {
        String code = Rep.CommonCode.PARAM_FORMAT_WRONG;
        String message = "参数格式错误";
        if (e != null) {
            logger.error(e.getMessage());
            BindingResult bindingResult = e.getBindingResult();

            List<FieldError> fieldErrors = bindingResult.getFieldErrors();
            if (!fieldErrors.isEmpty()) {
                final StringBuilder messageBuilder = new StringBuilder();
                for(Iterator<FieldError> iterator = fieldErrors.iterator(); iterator.hasNext(); ) {
                    FieldError fieldError = iterator.next();
                    messageBuilder.append(fieldError.getDefaultMessage());
                    if (iterator.hasNext()) {
                        messageBuilder.append(",");
                    }
                }
                message = messageBuilder.toString();
            }
        }

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(ErrorResponse.fail(code, message));
    }


    @ResponseBody
    @ExceptionHandler(Exception.class)
    public ResponseEntity<ErrorResponse> processException(Exception e) {
        String code = Rep.CommonCode.FAIL;
        String message;
        if (e != null) {
            logger.error(e.getMessage(), e);
            message = "系统内部错误";
        } else {
            message = "unknown";
        }
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(ErrorResponse.fail(code, message));
    }
}
