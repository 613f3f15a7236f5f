"""Stand-in for the app's API server, which can't be had here: python3 stubs/server.py serves
/api on localhost:8747 (api_base_url). static_contents/<file> is public, download zips those
files, sessions, pin and authentication_tokens log the users.json users in, private_contents/<file>
is behind login. Errors are JSON with code and message."""
import io, json, os, secrets, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "users.json")) as f:
    users = json.load(f)  # e-mail -> password and PIN; a PIN set here lasts until the stand-in stops
sessions, tokens = {}, {}  # session -> e-mail, token -> session


def read(folder, name):
    with open(os.path.join(HERE, folder, os.path.basename(name)), "rb") as f:
        return f.read()


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, kind="application/json"):
        body = json.dumps(body).encode() if isinstance(body, dict) else body
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def refuse(self, status, code, message):
        self.answer(status, {"code": code, "message": message})

    def refusal(self, session):
        """Checks session, PIN and token in that order: the first that fails, or None."""
        if session not in sessions:
            return "invalid_session", "Log eerst in."
        if not users[sessions[session]]["pin"]:
            return "user_pin_not_set", "Maak eerst een pincode aan."
        token = self.headers.get("X-Authentication-Token")
        if not token:
            return "missing_authentication_token", "Voer uw pincode in."
        if tokens.get(token) != session:
            return "invalid_authentication_token", "Voer uw pincode opnieuw in."

    def do_GET(self):
        folder, _, name = self.path[5:].rpartition("/")
        try:
            if self.path == "/api/download":
                data = io.BytesIO()
                with zipfile.ZipFile(data, "w") as z:
                    for file in os.listdir(os.path.join(HERE, "static_contents")):
                        z.writestr("api/static_contents/" + file, read("static_contents", file))
                return self.answer(200, data.getvalue(), "application/zip")
            if folder == "static_contents":
                return self.answer(200, read(folder, name), "text/html")
            if folder == "private_contents":
                refusal = self.refusal(self.headers.get("X-Session"))
                return self.refuse(401, *refusal) if refusal else self.answer(200, read(folder, name), "text/html")
        except OSError:
            pass
        self.refuse(404, "not_found", "Deze inhoud bestaat niet.")

    def do_POST(self):
        fields = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        session = self.headers.get("X-Session")
        if self.path == "/api/sessions":
            user = users.get(fields.get("email"))
            if not user or user["password"] != fields.get("password"):
                return self.refuse(401, "invalid_credentials", "Onjuist e-mailadres of wachtwoord.")
            session = secrets.token_hex(16)
            sessions[session] = fields["email"]
            return self.answer(200, {"session": session})
        if session not in sessions:
            return self.refuse(401, "invalid_session", "Log eerst in.")
        user, pin = users[sessions[session]], str(fields.get("pin", ""))
        if self.path == "/api/pin":
            user["pin"] = pin
        elif self.path != "/api/authentication_tokens":
            return self.refuse(404, "not_found", "Onbekende aanvraag.")
        elif user["pin"] != pin:
            return self.refuse(401, "invalid_pin", "Onjuiste pincode.")
        token = secrets.token_hex(16)
        tokens[token] = session
        self.answer(200, {"token": token})

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", 8747), Handler).serve_forever()
