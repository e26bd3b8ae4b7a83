package connect.dao.dto;

import java.io.Serializable;

/**
 * Marker interface for Data Transfer Objects (DTO)
 */
public interface Bean extends Serializable {
}
