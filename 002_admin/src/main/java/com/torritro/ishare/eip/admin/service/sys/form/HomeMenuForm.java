/*
 * Adds a boolean find to the menu entity; equals and hashCode compare only find, because callSuper
 * is false.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import com.torritro.ishare.eip.admin.service.sys.entity.SysMenuEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@SuppressWarnings("serial")
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
public class HomeMenuForm extends SysMenuEntity {

    private boolean find;

}
