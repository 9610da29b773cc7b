package enums

/** Loyalty program kinds; [lpType] is the value LoyaltyProgram.type holds. */
enum class LoyaltyProgramType(val lpType: String) {
    NONE("none"),
    UNDEFINE("undefine"),
    CASHBACK("cashback")
}
